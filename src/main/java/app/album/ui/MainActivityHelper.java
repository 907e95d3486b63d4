package app.album.ui;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

public class MainActivityHelper extends e.a.a.a.d.a.b.a {
    public final MainActivity activity;

    public MainActivityHelper(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }
}
