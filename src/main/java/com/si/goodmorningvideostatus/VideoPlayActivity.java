/*
 * Plays videos from the shared static list VideoListActivity.arrayVideo, starting at the index
 * passed in the "position" extra, with a horizontal strip of the same list below the player;
 * tapping a strip item switches the clip and marks only that item as current. The share, download
 * and per-app share buttons record isShare and shareWith, then check storage permission and call
 * checkAlreadyDownloaded, which shares or toasts an existing file or hands off to downloadVideo.
 * Apart from the plain share button, each one does this inside an interstitial callback. When
 * permission has to be requested, onRequestPermissionsResult resumes the same path from the stored
 * isShare. checkAlreadyDownloaded, downloadVideo and shareVideo each build the same path from
 * c_pos, so they must stay in step.
 */
package com.si.goodmorningvideostatus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.si.goodmorningvideostatus.Adapter.Customadapter;
import com.si.goodmorningvideostatus.custom.loadintertialads;

import java.io.File;

public class VideoPlayActivity extends AppCompatActivity {

    private BetterVideoPlayer betterPlayer;
    private static final int PERMISSIONS_REQUEST = 13;
    RecyclerView rvcatList;
    Customadapter.CatAdapterbigCallback catAdapterCallback;
    TextView txtTitle;
    Customadapter adapter;
    /**
     * Index into VideoListActivity.arrayVideo of the clip now playing; every download and share
     * method reads it to pick the URL and file name.
     */
    int c_pos = 0;
    int adpos = 0;
    boolean isload = false;
    boolean isdownload = false;
    boolean isAd = false;
    ImageView ivBack, ivShare, ivDownload, ivFb, ivInsta, ivWhatsapp;

    private boolean isShowAd = false;
    /**
     * Kept as a field because the permission result callback carries no context and reads it to
     * resume the share-or-download choice.
     */
    private boolean isShare = false;
    /**
     * Empty means an open chooser; otherwise a substring picks the target app in shareVideo.
     */
    private String shareWith = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        betterPlayer = findViewById(R.id.betterPlayer);
        rvcatList = findViewById(R.id.rvcatList);
        txtTitle = findViewById(R.id.txtTitle);
        ivBack = findViewById(R.id.ivBack);
        ivShare = findViewById(R.id.ivShare);
        ivDownload = findViewById(R.id.ivDownload);
        ivFb = findViewById(R.id.ivFb);
        ivInsta = findViewById(R.id.ivInsta);
        ivWhatsapp = findViewById(R.id.ivWhatsapp);
        LinearLayout adView = findViewById(R.id.adView);
        adView.addView(loadintertialads.getInstance().banner(this));


        // Defaults to 0 when the extra is missing; an index outside the list makes the
        // arrayVideo.get(c_pos) call below throw IndexOutOfBoundsException.
        c_pos = getIntent().getIntExtra("position", 0);
        rvcatList.setHasFixedSize(true);
        rvcatList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        catAdapterCallback = new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(int position) {
                // Moving c_pos here makes later download and share taps act on the newly chosen
                // clip.
                isload = true;
                c_pos = position;
                isdownload = false;
                txtTitle.setText(VideoListActivity.arrayVideo.get(position).getTitle() + "                                                               ");
                // Same stop, reset, setSource, start sequence that onCreate uses for the first
                // clip.
                betterPlayer.stop();
                betterPlayer.reset();
                betterPlayer.setSource(Uri.parse(VideoListActivity.arrayVideo.get(position).getUrl()));
                betterPlayer.start();

                // Sets the flag on the clicked index and clears it on every other, so exactly one
                // item is marked; notifyDataSetChanged then redraws the whole strip.
                for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {

                    if (position == i) {
                        VideoListActivity.arrayVideo.get(i).setIscurrentclick(true);
                    } else {
                        VideoListActivity.arrayVideo.get(i).setIscurrentclick(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };

        // One dialog is built here and reused for every download; it is not cancelable, so it
        // stays until a download callback dismisses it.
        progressDialog = new ProgressDialog(VideoPlayActivity.this);
        progressDialog.setTitle("Downloading...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Marks the starting item before the adapter is built, e.g. position 2 in a five-item list
        // leaves items 0, 1, 3 and 4 false and item 2 true.
        for (int i = 0; i < VideoListActivity.arrayVideo.size(); i++) {

            if (c_pos == i) {
                VideoListActivity.arrayVideo.get(i).setIscurrentclick(true);
            } else {
                VideoListActivity.arrayVideo.get(i).setIscurrentclick(false);
            }
        }
        adapter = new Customadapter(this, VideoListActivity.arrayVideo, catAdapterCallback);
        rvcatList.setAdapter(adapter);

        betterPlayer.stop();
        betterPlayer.reset();
        betterPlayer.setSource(Uri.parse(VideoListActivity.arrayVideo.get(c_pos).getUrl()));
        betterPlayer.start();


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        setListeners();
    }

    protected void setListeners() {
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAd = true;
                isShare = true;
                shareWith = "";
                // Goes straight to the permission check without showing an interstitial first.
                if (checkStoragePermission()) {
                    checkAlreadyDownloaded(isShare);
                }
            }
        });

        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAd = true;
                loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        isShare = false;
                        shareWith = "";
                        if (checkStoragePermission()) {
                            checkAlreadyDownloaded(isShare);
                        }
                    }
                });
            }
        });

        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAd = true;
                // isShare is set before the ad, but shareWith is only set once the ad callback
                // runs.
                isShare = true;
                loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        shareWith = "facebook";
                        if (checkStoragePermission()) {
                            checkAlreadyDownloaded(isShare);
                        }
                    }
                });
            }
        });

        ivInsta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAd = true;
                loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        isShare = true;
                        shareWith = "insta";
                        if (checkStoragePermission()) {
                            checkAlreadyDownloaded(isShare);
                        }
                    }
                });
            }
        });

        ivWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAd = true;
                loadintertialads.getInstance().displayInterstitial(VideoPlayActivity.this, new loadintertialads.MyCallback() {
                    @Override
                    public void callbackCall() {
                        isShare = true;
                        shareWith = "whatsapp";
                        if (checkStoragePermission()) {
                            checkAlreadyDownloaded(isShare);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (betterPlayer != null) {
            betterPlayer.pause();
        }
    }

    /**
     * Returns true when write access is already granted. Otherwise it starts the asynchronous
     * request and returns false, so the caller stops and onRequestPermissionsResult picks the flow
     * up again.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(VideoPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(VideoPlayActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST);
            return false;
        } else {
            return true;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                // grantResults can be empty when the request is interrupted, hence the length
                // check before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isShare) {
                        checkAlreadyDownloaded(true);
                    } else {
                        checkAlreadyDownloaded(false);
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A denial asks again straight away, unless the user chose not to be asked again.
                    checkStoragePermission();
                }
            }
            break;
        }
    }

    /**
     * The parameter shadows the field of the same name, so only the argument decides between
     * sharing and downloading here.
     */
    private void checkAlreadyDownloaded(boolean isShare) {
        File rootDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
        // The file name is the clip title plus ".mp4" in the public Movies folder, e.g. a title
        // "Sunrise" gives Movies/Sunrise.mp4. Only the file's presence is tested.
        File file = new File(rootDir, VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4");
        if (file.exists()) {
            if (isShare) {
                shareVideo();
            } else {
                Toast.makeText(VideoPlayActivity.this, "Already downloaded", Toast.LENGTH_SHORT).show();
            }
        } else {
            downloadVideo(isShare);
        }
    }

    /**
     * Saves the current video to the Movies folder, then either shares it or shows a toast. Errors
     * dismiss the dialog and show a toast.
     */
    private void downloadVideo(boolean isShare) {
        progressDialog.show();
        // Writes to the same Movies path and file name that checkAlreadyDownloaded tests and
        // shareVideo reads.
        AndroidNetworking.download(VideoListActivity.arrayVideo.get(c_pos).getUrl(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString(),
                VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4")
                .build().setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                progressDialog.setMax(100);
                // Integer percentage of bytes received, e.g. 5,000,000 of 20,000,000 bytes gives
                // 25, which fits the maximum of 100 set above.
                long percentage = (bytesDownloaded * 100) / totalBytes;
                if (progressDialog != null) {
                    progressDialog.setProgress((int) percentage);
                }
            }
        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Dismissed before sharing, so the chooser is not opened under the progress
                // dialog.
                progressDialog.dismiss();
                if (isShare) {
                    shareVideo();
                } else {
                    Toast.makeText(VideoPlayActivity.this, "Download completed!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                progressDialog.dismiss();
                anError.printStackTrace();
                Toast.makeText(VideoPlayActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void shareVideo() {
        // Must match the folder and name used by downloadVideo, or the file will not be found.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + "/" + VideoListActivity.arrayVideo.get(c_pos).getTitle() + ".mp4";
        try {
            File file = new File(path);
            // getUriForFile needs a FileProvider registered under the authority packageName +
            // ".provider"; if none matches, it throws IllegalArgumentException, which the catch
            // below absorbs.
            Uri uri = FileProvider.getUriForFile(VideoPlayActivity.this, getPackageName() + ".provider", file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/mp4");
            // An empty shareWith sets no package, so the chooser lists every app that accepts
            // video/mp4; otherwise the intent is limited to one app package.
            if (!TextUtils.isEmpty(shareWith)) {
                if (shareWith.contains("facebook")) {
                    shareIntent.setPackage("com.facebook.katana");
                } else if (shareWith.contains("insta")) {
                    shareIntent.setPackage("com.instagram.android");
                } else if (shareWith.contains("whatsapp")) {
                    shareIntent.setPackage("com.whatsapp");
                }
            }
            // Adds a Play Store link to this app as text alongside the video.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(shareIntent, "Share Video"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Back finishes the activity and consumes the event; every other key gets default
        // handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                return true;
        }
        return super.onKeyDown(keycode, e);
    }

}
