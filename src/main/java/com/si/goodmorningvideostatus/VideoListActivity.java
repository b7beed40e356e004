/*
 * Builds the video list from two parallel string-array resources, stores it in the static
 * arrayVideo and shows it in a vertical RecyclerView through Customadapter. Tapping a row starts
 * VideoPlayActivity with that row's index in the "position" extra.
 */
package com.si.goodmorningvideostatus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.si.goodmorningvideostatus.Adapter.Customadapter;

import java.util.ArrayList;

public class VideoListActivity extends AppCompatActivity {

    /**
     * Public and static, so it is shared across the process; each onCreate replaces it with a
     * fresh list.
     */
    public static ArrayList<VideoModel> arrayVideo;
    RecyclerView rvVideoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        String[] titles = getResources().getStringArray(R.array.video_titles);
        String[] urls = getResources().getStringArray(R.array.video_urls);
        arrayVideo = new ArrayList<>();
        // Titles drive the loop: a shorter video_urls array throws ArrayIndexOutOfBoundsException,
        // and extra urls are ignored.
        for (int i = 0; i < titles.length; i++) {
            arrayVideo.add(new VideoModel(titles[i], urls[i]));
        }

        rvVideoList = findViewById(R.id.rvVideoList);
        rvVideoList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rvVideoList.setAdapter(new Customadapter(this, arrayVideo, new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(int position) {
                Intent intent = new Intent(VideoListActivity.this, VideoPlayActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        }));
    }
}
