/*
 * Hosts the main screen: a toolbar with a navigation drawer, a five-tab pager of album fragments,
 * a tab indicator and a bottom sheet holding a rating bar. onCreate builds the views and fills the
 * fixed tab list. It then either asks for storage write permission or starts LoadTabsTask at once,
 * and onRequestPermissionsResult starts the same task once the grant arrives. The task's
 * onPostExecute builds FolderPagerAdapter from the shared tabs list and binds the indicator to the
 * pager, so tabs must be filled before startLoading runs. onCreate also counts app opens in shared
 * preferences and expands the bottom sheet once, on the third open.
 */
package com.draritro.statusdownloadforwhatsapp.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import c.g.b.g;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.draritro.statusdownloadforwhatsapp.AppSession;
import com.draritro.statusdownloadforwhatsapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import app.album.adapter.LabelPair;
import app.album.ui.AlbumFragment;
import app.album.ui.MainActivityHelper;
import app.album.view.FontLoader;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * A new task is created on each startLoading call; this holds the latest one.
     */
    public LoadTabsTask loadTabsTask;
    public ViewPager viewPager;
    /**
     * Stays null until LoadTabsTask.onPostExecute runs, which only happens once storage write
     * permission is held.
     */
    public FolderPagerAdapter pagerAdapter;
    public MagicIndicator magicIndicator;
    /**
     * Each entry pairs a tab label with a folder value. FolderPagerAdapter reads indexes 0 to 4,
     * so the list must hold five entries before the adapter is built.
     */
    public ArrayList<LabelPair> tabs = new ArrayList<>();
    public DrawerLayout drawerLayout;
    public View bottomSheetView;
    /**
     * Taken from the bottom_sheet view's CoordinatorLayout params in onCreate; onClick relies on
     * it being set.
     */
    public BottomSheetBehavior bottomSheetBehavior;
    public TextView heading1, heading2;
    public ImageView leftDrawerIcon;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Coloring the status and navigation bars needs the system-bar-backgrounds flag, and these
        // window setters exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(this.getResources().getColor(R.color.colorBackground));
            w.setNavigationBarColor(this.getResources().getColor(R.color.colorBackground));
        }

        setContentView(R.layout.activity_main_drawer);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        heading1 = findViewById(R.id.txtHeading1);
        heading2 = findViewById(R.id.txtHeading2);

        leftDrawerIcon = findViewById(R.id.imgLeftDrawer);


        // Order matters: pager position i gets tabs.get(i), so Statuses is page 0 and Downloaded
        // is page 4. The second string becomes the fragment's folderPath.
        tabs.add(new LabelPair("Statuses", "Statuses"));
        tabs.add(new LabelPair("Images", "WhatsApp Images"));
        tabs.add(new LabelPair("Videos", "WhatsApp Video"));
        tabs.add(new LabelPair("Gifs", "WhatsApp Animated Gifs"));
        tabs.add(new LabelPair("Downloaded", "StatusSaver"));

        Typeface font = FontLoader.loadTypeface("fonts/caviar_dreams_bold.ttf",MainActivity.this);
        heading2.setTypeface(font);
        heading1.setTypeface(font);

        leftDrawerIcon.setOnClickListener(this);

        Context context = AppSession.appContext;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // sync the toggle's icon and description with the drawer's current state
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        getWindowManager().getDefaultDisplay().getSize(new Point());
        // On Marshmallow and above, storage write must be granted at runtime. When it is missing,
        // the tabs are not loaded here but in onRequestPermissionsResult. Without a runtime check,
        // or when the permission is already granted, loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            String[] strArr = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (Build.VERSION.SDK_INT >= 23) {
                // Request code 101 must match the check in onRequestPermissionsResult, or the
                // grant would never start loading.
                validateRequestPermissionsRequestCode(101);
                requestPermissions(strArr, 101);
            } else {
                ActivityCompat.requestPermissions(this, strArr, 101);
            }
        } else {
            startLoading();
        }


        // bottomSheet Code
        bottomSheetView = findViewById(R.id.bottom_sheet);
        bottomSheetView.setOnClickListener(this);
        final ViewGroup.LayoutParams layoutParams = bottomSheetView.getLayoutParams();

        // Fails fast with IllegalArgumentException if bottom_sheet is not a direct
        // CoordinatorLayout child whose behavior is a BottomSheetBehavior.
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        bottomSheetBehavior = (BottomSheetBehavior) behavior;
        // Starts hidden; only the rating logic below or a tap changes its state.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        LinearLayout vRating = bottomSheetView.findViewById(R.id.viewRating);

        // Counts opens across launches. Each onCreate adds one, including recreation after a
        // configuration change, and commit writes synchronously.
        int i =AppSession.preferences.getInt("appOpenCounter",0);

        i++;
        AppSession.preferences.edit().putInt("appOpenCounter", i).commit();

        // Example: the first and second opens store 1 and 2 and show nothing. The third stores 3,
        // finds rateDisplayCounter still 0, sets it to 2 and expands the sheet with five stars.
        // Later opens read 2 and skip, so the sheet expands by itself only once.
        if (i > 2) {
            int i2 = AppSession.preferences.getInt("rateDisplayCounter", 0);
            if (i2 == 0) {
                i2 = 2;
                AppSession.preferences.edit().putInt("rateDisplayCounter",i2).commit();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                RatingBar ratingBar = vRating.findViewById(R.id.ratingBar);
                ratingBar.setRating(5);




            }
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every menu item only closes the drawer; returning true marks the item as selected.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        // A tap on the bottom sheet hides it and then calls g.g0 with this activity. A tap on the
        // drawer icon opens the left drawer.
        switch (v.getId()) {
            case R.id.bottom_sheet:
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                g.g0(this);
                break;

            case R.id.imgLeftDrawer:
                drawerLayout.openDrawer(Gravity.LEFT);
                break;
        }
    }

    /**
     * The background step returns a constant that onPostExecute does not read. The useful work is
     * the pager and indicator setup in onPostExecute, which runs on the main thread.
     */
    public class LoadTabsTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            return "xml";
        }

        @Override
        public void onPostExecute(String xml) {

            // A new adapter, and with it five new fragments, is built on each run, using the
            // activity's fragment manager.
            pagerAdapter = new FolderPagerAdapter(getSupportFragmentManager(), tabs);
            viewPager.setAdapter(pagerAdapter);

            magicIndicator = null;
            // The indicator's titles come from MainActivityHelper built on this activity. The bind
            // call keeps the selected tab in step with pager swipes and page changes.
            magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator6);
            magicIndicator.setBackgroundColor(getResources().getColor(R.color.window_background_dark));
            CommonNavigator commonNavigator = new CommonNavigator(MainActivity.this);
            commonNavigator.setAdapter(new MainActivityHelper(MainActivity.this));
            magicIndicator.setNavigator(commonNavigator);
            // let the indicator follow the pager's page changes
            ViewPagerHelper.bind(magicIndicator, viewPager);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Builds all five AlbumFragments up front in the constructor and hands them out by position.
     * getCount follows tabs.size(), so tabs must hold exactly as many entries as the five
     * fragments built here.
     */
    public class FolderPagerAdapter extends FragmentStatePagerAdapter {

        public List<Fragment> fragments;
        public List<LabelPair> tabs;

        public FolderPagerAdapter(FragmentManager fm, List<LabelPair> tabs) {
            super(fm);
            this.tabs = tabs;
            fragments = new ArrayList<>();

            // Each fragment's arguments carry its position as someInt, the tab label as someTitle
            // and the tab value as folderPath; the five blocks differ only in the index.
            AlbumFragment albumFragment = new AlbumFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("someInt", 0);
            bundle.putString("someTitle", this.tabs.get(0).label);
            bundle.putString("folderPath", this.tabs.get(0).value);
            albumFragment.setArguments(bundle);
            this.fragments.add(albumFragment);

            albumFragment = new AlbumFragment();
            bundle = new Bundle();
            bundle.putInt("someInt", 1);
            bundle.putString("someTitle", this.tabs.get(1).label);
            bundle.putString("folderPath", this.tabs.get(1).value);
            albumFragment.setArguments(bundle);
            this.fragments.add(albumFragment);


            albumFragment = new AlbumFragment();
            bundle = new Bundle();
            bundle.putInt("someInt", 2);
            bundle.putString("someTitle", this.tabs.get(2).label);
            bundle.putString("folderPath", this.tabs.get(2).value);
            albumFragment.setArguments(bundle);
            this.fragments.add(albumFragment);

            albumFragment = new AlbumFragment();
            bundle = new Bundle();
            bundle.putInt("someInt", 3);
            bundle.putString("someTitle", this.tabs.get(3).label);
            bundle.putString("folderPath", this.tabs.get(3).value);
            albumFragment.setArguments(bundle);
            this.fragments.add(albumFragment);


            albumFragment = new AlbumFragment();
            bundle = new Bundle();
            bundle.putInt("someInt", 4);
            bundle.putString("someTitle", this.tabs.get(4).label);
            bundle.putString("folderPath", this.tabs.get(4).value);
            albumFragment.setArguments(bundle);
            this.fragments.add(albumFragment);
        }


        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for that position instead of creating a new one.
            return fragments.get(position);
        }

    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Only the storage request uses code 101. An empty result array, as on a cancelled dialog,
        // counts as denied: it shows a toast and leaves the pager without an adapter. A value of 0
        // is PERMISSION_GRANTED.
        if (i == 101) {
            if (iArr.length > 0 && iArr[0] == 0) {
                startLoading();
            } else {
                Toast.makeText(this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Each call needs a fresh task, because an AsyncTask instance can be executed only once.
     */
    public final void startLoading() {
        loadTabsTask = new LoadTabsTask();
        loadTabsTask.execute();
    }




}
