/*
 * Shows a four-column grid of transition styles, passes the chosen one to an editing screen, then
 * hands that screen's result back to its own caller. initViews connects the adapter's item clicks:
 * position 3 opens TrailerActivity, and any other position opens TitleTransitionVideoActivity.
 * Both get the position as the "videoId" extra and use request code 1. onActivityResult takes the
 * "data" list of VideoModel from a successful request-1 result. After a 200 ms delay it sets that
 * list as this activity's own RESULT_OK result and finishes.
 */
package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoModel;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectTransitionVideoActivity extends Activity {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TransitionVideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_select_transition_video);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rcv_video);
        // Four columns with vertical orientation, so all four adapter cells sit in one row.
        layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter's item count is fixed at 4, so item changes never alter the RecyclerView's
        // own size.
        recyclerView.setHasFixedSize(true);
        adapter = new TransitionVideoAdapter(this);
        adapter.setOnItemClickListener(new TransitionVideoAdapter.OnItemClickListener2() {
            @Override
            public void onItemClick(int position) {
                // Position 3 is the cell the adapter shows with the trailer cover. Positions 0 to
                // 2 are the three title templates, and TitleTransitionVideoActivity reads the same
                // number back as its template type.
                if(position == 3){
                    Intent intent = new Intent(SelectTransitionVideoActivity.this,TrailerActivity.class);
                    intent.putExtra("videoId",position);
                    startActivityForResult(intent,1);
                }else {
                    Intent intent = new Intent(SelectTransitionVideoActivity.this, TitleTransitionVideoActivity
                        .class);
                    intent.putExtra("videoId", position);
                    startActivityForResult(intent, 1);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request code 1 is forwarded. A cancelled or back-pressed child
        // leaves this picker open for another choice.
        if(requestCode == 1 && resultCode == RESULT_OK) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list is read inside the delayed runnable from the captured final intent
                    // and passed on unchanged under the same "data" key.
                    ArrayList<VideoModel> videos = (ArrayList<VideoModel>) data.getSerializableExtra("data");
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable)videos);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 200);
        }
    }

}
