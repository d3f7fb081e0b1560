/*
 * Plays the help video stored under the taxiclient folder on external storage, in landscape with
 * standard media controls, starting as soon as the activity is created.
 */
package net.quatenex.taxiclient2;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import net.quatenex.taxiclient2.common.Constants;
import net.quatenex.taxiclient2.common.InjectView;

/***
 * 播放帮助视频的界面
 */
public class VideoActivity extends BaseActivity {
    @InjectView(R.id.videoView)
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video, R.layout.video);
        
        // Requesting landscape in onCreate may recreate the activity once when it is launched in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        //设置播放的视频源  
        videoView.setVideoPath(Constants.SDCARD + "/taxiclient/help.mp4");   
        //设置显示视频显示界面  
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);  
        //开始播放视频  
        videoView.start();
    }
}
