/*
 * Routes from a video id in the launch intent to LiveDetailActivity by fetching the video and its
 * channel on a background thread and assembling a LiveVideoInfo. onCreate parses the intent,
 * finishing at once on an empty id, then inflates the layout, creates a Handler on the calling
 * thread's looper and starts the first load. The loader thread writes liveInfo and posts message 1
 * on success, or message 0 at the first failed step. The handler then either shows the retry
 * layout or passes liveInfo on and closes this screen, and the refresh button reruns the same
 * load.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.YoutubeVideoApi;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.YoutubeVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.LiveChannelResolver;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

public class LiveDetailActivity2 extends BaseActivity{

    private View refreshView;
    private View loadingView;
    private View retryView;

    private String videoId;

    private String liveChatId;

    /**
     * Holds this value only until parseIntent overwrites it with the intent extra, which itself
     * defaults to true.
     */
    private boolean isLiving = true;

    /**
     * Read from the intent with default 200 and copied unchanged into the channel info.
     */
    private int userIdentity;

    private Handler handler;

    /**
     * Written by the loader thread just before it posts message 1; the handler reads it only when
     * handling that message.
     */
    private LiveVideoInfo liveInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("ldv2","onCreate");
        try {
            // Runs before setContentView so an empty videoId finishes the activity without
            // inflating views or starting a load.
            parseIntent();
        } catch (InvalidVideoIdException e){
            Logger.log("ldv2","parse error" + e.getMessage());
            finish();
            return;
        }
        setContentView(com.dravelor.fort.nite.videogame.videorecorder.R.layout.durec_live_route_activity);
        initViews();
        // Assigned before startLoading, so the first load's sendHandlerMessage finds a handler;
        // message 0 means a load step failed, message 1 means liveInfo is ready.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Logger.log("ldv2","error");
                        loadingView.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                        return;
                    case 1:
                        Logger.log("ldv2","success");
                        Bundle data = new Bundle();
                        // The assembled info travels under the key "liveInfo", and this activity
                        // finishes right after starting the detail screen.
                        data.putParcelable("liveInfo", liveInfo);
                        LiveDetailActivity.start(LiveDetailActivity2.this, data);
                        finish();
                        return;
                }
            }
        };
        startLoading();
    }

    private void initViews() {
        loadingView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.live_loading);
        retryView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.live_retry_layout);
        refreshView = findViewById(com.dravelor.fort.nite.videogame.videorecorder.R.id.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
    }

    /**
     * Each call, including each refresh click, starts a new thread; an earlier load is not
     * stopped, so each running load posts its own result.
     */
    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        new Thread(new LiveInfoLoader()).start();
    }

    /**
     * Called from the loader thread; the handler carries the result over to the looper it was
     * created on.
     */
    private void sendHandlerMessage(int msgType) {
        if (handler != null) {
            handler.sendEmptyMessage(msgType);
        }
    }

    @Override
    public String getPageName() {
        return "live-route";
    }

    /**
     * Only an empty or missing videoId throws; the other extras fall back to isLiving true,
     * liveChatId null and userIdentity 200.
     */
    private void parseIntent() throws InvalidVideoIdException{
        Intent intent = getIntent();
        videoId = intent.getStringExtra("videoId");
        if (TextUtils.isEmpty(videoId)){
            throw new InvalidVideoIdException("video Id is empty");
        }
        isLiving = intent.getBooleanExtra("isLiving",true);
        liveChatId = intent.getStringExtra("liveChatId");
        userIdentity = intent.getIntExtra("userIdentity",200);
    }

    private static class InvalidVideoIdException extends Exception{
        InvalidVideoIdException(String message){
            super(message);
        }
    }


    /**
     * Runs off the UI thread because fetchVideoInfo and fetchChannelInfo return their results
     * synchronously.
     */
    private class LiveInfoLoader implements Runnable {
        @Override
        public void run() {
            Logger.log("ldv2","LiveVideoInfoGenerateTask start");
            LiveVideoInfo info = new LiveVideoInfo();
            // type and status are fixed here; only id, isLive and liveChatId come from the intent.
            info.type = 1;
            info.status = 0;
            info.id = videoId;
            info.isLive = isLiving;
            info.liveChatId = liveChatId;
            YoutubeVideoInfo videoInfo = YoutubeVideoApi.fetchVideoInfo(videoId);
            // Three checks end the load with message 0: no video info, video info with a null
            // channel id, and no channel info; liveInfo then keeps its previous value.
            if (videoInfo == null) {
                sendHandlerMessage(0);
                return;
            }
            Logger.log("ldv2","get youtubeVideoInfo success");
            info.title = videoInfo.title;
            info.thumbnailUrl = videoInfo.thumbnailUrl;
            String channelId = videoInfo.channelId;
            if (channelId == null) {
                sendHandlerMessage(0);
                return;
            }
            YoutubeVideoApi.YoutubeChannelInfo channelInfo = YoutubeVideoApi.fetchChannelInfo(channelId);
            if (channelInfo == null) {
                sendHandlerMessage(0);
                return;
            }
            Logger.log("ldv2","get channelInfo success");
            LiveChannelInfo liveChannelInfo = new LiveChannelInfo();
            liveChannelInfo.channelId = channelInfo.id;
            liveChannelInfo.channelName = channelInfo.title;
            liveChannelInfo.avatarUrl = channelInfo.avatarUrl;
            liveChannelInfo.description = channelInfo.description;
            liveChannelInfo.videoCount = channelInfo.videoCount;
            liveChannelInfo.subscriberCount = channelInfo.subscriberCount;
            liveChannelInfo.userIdentity = userIdentity;
            // donateInfo is resolved from the video's channel id, the same id that was used for
            // the channel fetch.
            liveChannelInfo.donateInfo = LiveChannelResolver.resolve(channelId);
            info.channel = liveChannelInfo;
            // Assigned only after the channel is fully built, so the handler never sees a partly
            // filled info from this run.
            liveInfo = info;
            sendHandlerMessage(1);
        }
    }
}
