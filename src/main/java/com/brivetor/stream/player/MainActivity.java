/*
 * Hosts the main screen: a two-tab pager with favorites at index 0 and all channels at index 1, a
 * toolbar menu, a banner ad and an on-demand interstitial ad. A playlist can arrive in three ways:
 * a content or file URI in the launch intent, the system document picker, or an in-app file
 * browser dialog. Only the picker result is passed straight to the channels fragment's
 * loadPlaylist. playStream stores the chosen URL and title in fields, because an external player
 * may be opened later from an ad callback through openWithPreferredPlayer. Request code 2 pairs
 * the picker with onActivityResult, and request code 1 pairs the storage permission request with
 * onRequestPermissionsResult.
 */
package com.brivetor.stream.player;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.tabs.TabLayout;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;
import com.huawei.hms.ads.banner.BannerView;

import app.common.file.util.FileListPopulator;
import app.player.ui.AllChannelsFragment;
import app.player.ui.FavoritesFragment;
import app.player.ui.UrlLoadClickListener;
import app.player.ui.StoragePermissionListener;
import app.channel.list.FragmentTabAdapter;
import app.iptv.playlist.FileBrowserClickListener;
import app.iptv.playlist.FavoritesDbHelper;
import app.iptv.playlist.ExtensionFileFilter;
import app.iptv.playlist.PlaylistSelectionListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public FragmentTabAdapter pagerAdapter;
    public FavoritesFragment favoritesFragment;
    public AllChannelsFragment channelsFragment;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public SearchView searchView;
    public View coordinatorLayout;
    public MenuItem searchMenuItem;

    /**
     * Time in milliseconds of the previous back press. It starts at 0, so the first press can only
     * show the exit hint.
     */
    public long lastBackPressTime;

    public InterstitialAd interstitialAd;
    /**
     * Built on the first call to showFileDialog and reused on later calls, so the browser is not
     * rebuilt each time it opens.
     */
    public AlertDialog fileDialog = null;
    public ProgressDialog loadingDialog;
    public BannerView bannerView;

    public SharedPreferences preferences;
    /**
     * Points at the process-wide FavoritesDbHelper.instance set up in onCreate.
     */
    public FavoritesDbHelper storage;

    /**
     * Mirrors the "isViewAsList" preference. It is read in onCreate, written by the two view-type
     * menu items, and used by onPrepareOptionsMenu to check the matching item.
     */
    public boolean viewAsList;

    /**
     * Set by playStream and read by openInVlc and openInMxPlayer, which take no arguments. This
     * keeps the URL and title available until an interstitial ad closes or fails.
     */
    public String currentUrl;
    public String currentTitle;

    /**
     * Path and open stream of the last playlist that was picked or received. The picker path
     * passes both to loadPlaylist, while the launch-intent path only stores them.
     */
    public String filePath;
    public InputStream fileInputStream;
    /**
     * Set when an interstitial is requested, so onAdLoaded can keep the loading dialog up for at
     * least three seconds.
     */
    public long adRequestTime = 0L;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2, the document picker started by the select_file item, is handled
        // here. The settings request uses code 1 and takes no action here.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        // On KitKat and later the read grant is made persistable, so the URI saved
                        // below can still be opened after the app restarts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        //persist playlist path
                        SharedPreferences.Editor editor = preferences.edit();
                        // The URI string is saved and applied before the stream is opened, so the
                        // choice is kept even if opening or loading fails below.
                        editor.putString("path", uri.toString());
                        editor.apply();

                        fileInputStream = getContentResolver().openInputStream(uri);
                        filePath = uri.getPath();

                        // Switches to the all-channels tab (index 1) before the fragment loads the
                        // stream.
                        viewPager.setCurrentItem(1);
                        channelsFragment.loadPlaylist(filePath, true, fileInputStream);

                        //if search field is opened, close it
                        if(searchView != null && !searchView.isIconified()) {
                            searchView.onActionViewCollapsed();
                            searchMenuItem.collapseActionView();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only when two presses fall within one second. A press at 5000 ms stores 5000; a
        // second press at 5600 ms sees 6000 > 5600 and calls ExitHelper.exit. A press at 6200 ms
        // instead shows the hint again.
        if (lastBackPressTime + 1000 > System.currentTimeMillis()) {
            ExitHelper.exit();
        } else {
            Toast.makeText(getBaseContext(), R.string.message_exit, Toast.LENGTH_SHORT).show();
        }

        // Updated after both branches, so every press restarts the one-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable add = ContextCompat.getDrawable(this, R.drawable.ic_add);
        toolbar.setOverflowIcon(add);

        setSupportActionBar(toolbar);

        // init variables
        Context applicationContext = getApplicationContext();
        // The helper is a static shared across the process. It is created once from the
        // application context so it is not tied to this activity, and later creations of the
        // activity reuse it.
        if (FavoritesDbHelper.instance == null) {
            FavoritesDbHelper.instance = new FavoritesDbHelper(applicationContext.getApplicationContext());
        }
        storage = FavoritesDbHelper.instance;

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // A limit of 3 covers both pages, so neither fragment's view is destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);

        favoritesFragment = new FavoritesFragment();
        channelsFragment = new AllChannelsFragment();
        bannerView = findViewById(R.id.ad_view);

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the tab indices: favorites is 0 and all channels is
        // 1. Every setCurrentItem(1) call in this class relies on that order.
        pagerAdapter.addFragment(favoritesFragment, getString(R.string.title_favorites));
        pagerAdapter.addFragment(channelsFragment, getString(R.string.title_all_channels));

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // init view type
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        viewAsList = preferences.getBoolean("isViewAsList", false);

        //initialize Ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdId("YOUR_AD_ID");
        // The interstitial only gets its listener here and is loaded on demand in playStream. The
        // banner, by contrast, starts loading right away.
        interstitialAd.setAdListener(adListener);
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);

        // A non-cancelable spinner shown while an interstitial loads. Only the ad listener
        // callbacks dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.message_loading_ad));
        loadingDialog.setCancelable(false);
        loadingDialog.setIndeterminate(true);

        // we got here from intent from another app
        Uri uri = getIntent().getData();
        if (uri != null) {
            // Clearing the data means a later read of getIntent() no longer sees this URI.
            getIntent().setData(null);
            try {
                String scheme = uri.getScheme();
                // Only content and file schemes are accepted. Any other scheme throws into the
                // shared catch, which finishes the activity, as does a failure to open the stream.
                if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)) {
                    fileInputStream = getContentResolver().openInputStream(uri);
                    filePath = uri.getPath();

                    // On this path the fragment is only flagged initialized and the pager moved to
                    // index 1; loadPlaylist is not called here.
                    channelsFragment.initialized = true;
                    viewPager.setCurrentItem(1);
                } else { // unsupported scheme, gracefully close activity
                    throw new Exception("");
                }
            } catch (Exception e) {
                finish();// end this activity and go to previous
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Stored in fields so onActivityResult can collapse the search after a new playlist is
        // picked.
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //if current option is not on All Channels tab, switch
                if(viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                }
                //scroll to the top and show the channel list instead of the group list
                if (channelsFragment.channels.size() > 0) {
                    channelsFragment.channelRecyclerView.scrollToPosition(0);
                }
                channelsFragment.groupRecyclerView.setVisibility(View.GONE);
                channelsFragment.channelRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke, including with an empty string when the field is
                // cleared.
                channelsFragment.filterChannels(s);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem listItem = menu.findItem(R.id.view_type_list);
        MenuItem gridItem = menu.findItem(R.id.view_type_grid);
        // Each time the menu is prepared, exactly one of the two view-type items is checked, based
        // on viewAsList.
        if (viewAsList) {
            listItem.setChecked(true);
        } else {
            gridItem.setChecked(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home: {
                return true; // nothing to do
            }
            case R.id.add_url: {
                // inflate custom layout
                final View view = View.inflate(this, R.layout.dialog_add_url, null);
                // get field reference to fill later
                final EditText url = (EditText) view.findViewById(R.id.txtUrl);
                // The positive button is registered with a null listener only so that the button
                // exists; its handler is replaced after show().
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.add_url)
                        .setView(view)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .setNegativeButton(R.string.dialog_cancel, null)
                        .create();

                alertDialog.show();
                //replace the click handler of the positive button
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new UrlLoadClickListener(this, url, alertDialog));
                break;
            }
            case R.id.settings: {
                Intent i = new Intent(this, SettingsActivity.class);
                // SettingsFragment can end this activity with RESULT_OK and an intent whose action
                // is "checkPurchase".
                startActivityForResult(i, 1);
                break;
            }
            case R.id.select_file: {
                // Three paths by API level. Android 11 and later use the system picker, which
                // needs no storage permission. Android 6 to 10 without read permission first ask
                // for it. All other cases open the in-app browser directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // To open document
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);// ensure that it's openable
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // set MIME type for filter
                    intent.setType("*/*");

                    // Request code 2 is the one onActivityResult handles.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.title_choose_file)), 2);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // If the user has already refused once, an indefinite snackbar explains first.
                    // Its OK action goes to StoragePermissionListener with the same request code
                    // 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.message_permission_required, Snackbar.LENGTH_INDEFINITE);
                        StoragePermissionListener listener = new StoragePermissionListener(this, 1);
                        // attach the OK action to the snackbar
                        snackbar.setAction(R.string.dialog_ok, listener);
                        snackbar.show();
                    } else {
                        // Request code 1 matches the case in onRequestPermissionsResult, which
                        // opens the file browser if permission is granted.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    showFileDialog();
                }
                break;
            }
            // Each view-type item persists the mode, updates viewAsList and pushes "list" or
            // "grid" to both fragments. The choice takes effect at once and is restored by
            // onCreate on the next start.
            case R.id.view_type_list: {
                item.setChecked(true);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isViewAsList", true);
                editor.apply();

                viewAsList = true;
                favoritesFragment.applyViewMode("list");
                channelsFragment.applyViewMode("list");
                break;
            }
            case R.id.view_type_grid: {
                item.setChecked(true);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isViewAsList", false);
                editor.apply();

                viewAsList = false;
                favoritesFragment.applyViewMode("grid");
                channelsFragment.applyViewMode("grid");
                break;
            }
        }
        // Every item, including the ones handled above, is still passed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: { // If request is cancelled, the result arrays are empty.
                // The browser opens only when exactly one result came back granted. A cancelled
                // request, whose array is empty, ends in the denial snackbar.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showFileDialog();
                } else { // Permission denied :(
                    Snackbar.make(coordinatorLayout, R.string.error_permission_denied, Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public void playStream(String url, String title) {
        currentUrl = url;
        currentTitle = title;

        // The default is "1". Values "2" and "3" go to an external player, sometimes after an ad;
        // any other value opens the built-in PlayerActivity.
        String playerType = preferences.getString("playerType", "1");
        if (playerType.equals("2") || playerType.equals("3")) { //2: MX Player; 3: VLC
            // nextInt(4) gives 0 to 3, so random is 1 to 4. An interstitial is requested only when
            // it is 4, about one play in four; the other three open the external player at once.
            int random = new Random().nextInt(4);
            random++;

            if (random == 4) {
                // The external player is not opened on this branch. The ad listener opens it
                // through openWithPreferredPlayer once the ad fails or is closed.
                loadingDialog.show();

                adRequestTime = System.currentTimeMillis();

                AdParam adParam = new AdParam.Builder().build();
                interstitialAd.loadAd(adParam);
            } else {
                if (playerType.equals("2")) {
                    openInMxPlayer();
                }

                if (playerType.equals("3")) {
                    openInVlc();
                }
            }
        } else {
            Intent player = new Intent(getApplicationContext(), PlayerActivity.class);
            player.putExtra("url", url);
            player.putExtra("title", title);
            // PlayerActivity receives the stream through the "url" and "title" extras and the
            // "singleFile" action.
            player.setAction("singleFile");
            startActivity(player);
        }
    }

    /**
     * Static and called with the activity, so the ad listener can reuse it. Only "2" and "3" open
     * a player; any other value shows the player-not-found toast.
     */
    public static void openWithPreferredPlayer(MainActivity main){
        String playerType = main.preferences.getString("playerType", "1");
        if (playerType.equals("2")) {
            main.openInMxPlayer();
        } else if (playerType.equals("3")) {
            main.openInVlc();
        } else {
            Toast.makeText(main, R.string.error_player_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An ad follows one of two paths. Either onAdLoaded shows it and onAdClosed later starts the
     * player, or onAdFailed starts the player directly. The loading dialog is dismissed on both
     * paths.
     */
    public final com.huawei.hms.ads.AdListener adListener = new com.huawei.hms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            // Ignores a load callback when no ad is actually ready.
            if (interstitialAd == null || !interstitialAd.isLoaded()) {
                return;
            }

            // Keeps the dialog up for at least 3 s. A load after 1200 ms gives elapsedS 1 and a
            // delay of (3 - 1) * 1000 = 2000 ms. Seconds are truncated, so a load after 2900 ms
            // gives 2 and still waits another 1000 ms.
            final long elapsedMS = System.currentTimeMillis() - adRequestTime;
            final long elapsedS = TimeUnit.MILLISECONDS.toSeconds(elapsedMS);

            if(elapsedS < 3){
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        interstitialAd.show(MainActivity.this);
                    }
                }, (3 - elapsedS) * 1000);
            } else {
                loadingDialog.dismiss();
                interstitialAd.show(MainActivity.this);
            }
        }

        @Override
        public void onAdFailed(int i) {
            loadingDialog.dismiss();

            // A failed ad still plays the stream, just without an ad.
            openWithPreferredPlayer(MainActivity.this);
        }

        @Override
        public void onAdOpened() {
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdLeave() {
        }

        @Override
        public void onAdClosed() {
            loadingDialog.dismiss();

            // Closing the ad is what finally starts the external player for the stored currentUrl.
            openWithPreferredPlayer(MainActivity.this);
        }

        @Override
        public void onAdImpression() {
        }
    };

    public void openInVlc() {
        Uri videoFile = Uri.parse(currentUrl);

        // setPackage limits the intent to one app. If that app is not installed, startActivity
        // throws ActivityNotFoundException, which the catch turns into a toast.
        try {
            Intent vlc = new Intent(Intent.ACTION_VIEW);
            // set package this intent will run, VLC in this case
            vlc.setPackage("org.videolan.vlc");
            vlc.setAction(Intent.ACTION_VIEW);
            vlc.setDataAndType(videoFile, "video/*");
            vlc.putExtra("title", currentTitle);
            // Run intented application
            startActivity(vlc);
        } catch (ActivityNotFoundException e) {
            // VLC not installed, notify user
            Toast.makeText(this, R.string.error_vlc_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    public void openInMxPlayer() {
        Uri videoFile = Uri.parse(currentUrl);
        // try to start with pro package
        try {
            Intent mxPlayer = new Intent(Intent.ACTION_VIEW);
            // set package this intent will run
            mxPlayer.setPackage("com.mxtech.videoplayer.pro");
            mxPlayer.setAction(android.content.Intent.ACTION_VIEW);
            // Both attempts send the URL with type "video/h264" and the stored title. Only the
            // package differs.
            mxPlayer.setDataAndType(videoFile, "video/h264");
            mxPlayer.putExtra("title", currentTitle);

            // Run intented application
            startActivity(mxPlayer);
        } catch (ActivityNotFoundException e) { // then try with free/ad package
            // Reached only when the first package could not be started.
            try {
                Intent mxPlayer = new Intent(Intent.ACTION_VIEW);
                // set package this intent will run
                mxPlayer.setPackage("com.mxtech.videoplayer.ad");
                mxPlayer.setAction(Intent.ACTION_VIEW);
                mxPlayer.setDataAndType(videoFile, "video/h264");
                mxPlayer.putExtra("title", currentTitle);

                startActivity(mxPlayer);
            } catch (ActivityNotFoundException ex) { // nothing worked
                // notify user
                Toast.makeText(this, R.string.error_mx_player_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the in-app playlist browser on the first call only; later calls just show the cached
     * dialog.
     */
    public final void showFileDialog() {
        if (fileDialog == null) { // create dialog
            StringBuilder external = new StringBuilder();
            String external_card_path = null;

            // Uses reflection to call StorageManager.getVolumeList and StorageVolume.getPath and
            // isRemovable. The path of the first non-removable volume is taken and the loop stops.
            StorageManager mStorageManager = (StorageManager) getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
            try {
                Class<?> mClassStorageVolume = Class.forName("android.os.storage.StorageVolume");

                Method mMethodGetVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
                Method mMethodGetPath = mClassStorageVolume.getMethod("getPath");
                Method mMethodIsRemovable = mClassStorageVolume.getMethod("isRemovable");

                Object mVolumeList = mMethodGetVolumeList.invoke(mStorageManager);

                int length = Array.getLength(mVolumeList);

                for (int i = 0; i < length; i++) {
                    Object storageVolume = Array.get(mVolumeList, i);
                    String path = (String) mMethodGetPath.invoke(storageVolume);
                    boolean removable = (Boolean) mMethodIsRemovable.invoke(storageVolume);

                    if (!removable) { //internal v external storage
                        external_card_path = path;
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // The start directory is the chosen volume path plus a slash, for example
            // "/storage/emulated/0" becomes "/storage/emulated/0/".
            String dir = external.append(external_card_path).append("/").toString();

            // Only files with these extensions are offered, through ExtensionFileFilter.
            String[] ext = new String[]{"m3u", "m3u8", "xspf"};
            PlaylistSelectionListener callback = new PlaylistSelectionListener(){};

            // inflate custom layout
            final View view = View.inflate(this, R.layout.dialog_select_file, null);

            // creates the dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // get layout reference to do the programatic adjustments
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll);
            TextView file_path = new TextView(this);
            ListView lv = new ListView(this);

            lv.setDividerHeight(0);

            File fileList = new File(dir);

            file_path.setText(fileList.getPath());
            // get system devices density
            float scale = getResources().getDisplayMetrics().density;
            // build padding dynamically, padding in device pixels
            int padding_5dp = (int) (8 * scale + 0.5f);
            int padding_14dp = (int) (14 * scale + 0.5f);
            file_path.setPadding(padding_14dp, padding_5dp, padding_5dp, padding_5dp);

            ExtensionFileFilter filter = new ExtensionFileFilter(ext);

            // list file names on folder
            ArrayList<HashMap<String, String>> file_list = new ArrayList<>();
            ArrayList<String> path = new ArrayList<>();
            // The click listener gets the same path list, TextView, map list and ListView that the
            // adapter and layout use.
            FileBrowserClickListener clickListener = new FileBrowserClickListener(path, file_path, fileList, filter, file_list, lv, callback);
            // Fills file_list with maps that the SimpleAdapter below reads by their "Icon" and
            // "Name" keys into item_icon and item_name.
            FileListPopulator.populate(fileList, filter, file_list, path,null);
            // adds click listener and adapter
            lv.setAdapter(new SimpleAdapter(this, file_list, R.layout.file_listitem, new String[]{"Icon", "Name"}, new int[]{R.id.item_icon, R.id.item_name}));
            lv.setOnItemClickListener(clickListener);

            // adds path and list on layout
            layout.addView(file_path);
            layout.addView(lv);

            // Back and outside taps do not close the dialog; only the Cancel button does.
            builder.setCancelable(false);
            builder.setTitle(R.string.select_file);
            builder.setView(layout);
            builder.setNegativeButton(R.string.dialog_cancel, null);
            fileDialog = builder.create();
        }

        // show dialog
        fileDialog.show();
    }

}
