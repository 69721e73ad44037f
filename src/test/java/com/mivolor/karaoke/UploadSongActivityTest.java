/*
 * Opens the upload screen for a recording passed as the "rec_data" extra, then checks the title,
 * the size text and that the upload row stays hidden behind the reward-ad prompt. Each case builds
 * a new activity, so it reads only its own screen.
 */
package com.mivolor.karaoke;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.mivolor.karaoke.activities.UploadSongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class UploadSongActivityTest extends AppHost {
    private UploadSongActivity open(File file) {
        Record_Data data = new Record_Data(file.getPath(), file.getName(), 61000, "2026-01-05");
        Intent intent = new Intent(myapp, UploadSongActivity.class).putExtra("rec_data", data);
        return Robolectric.buildActivity(UploadSongActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTakeAndKeepsTheUploadBehindTheUnpaidRewardAd() throws Exception {
        UploadSongActivity upload = open(write(new File(myapp.record_folder, "take.m4a"), 1536));
        View root = upload.getWindow().getDecorView();
        assertEquals("take.m4a", text(root, R.id.song_title));
        // 1536 bytes divided by 1024 reads as 1.5KB.
        assertEquals("1.5KB", text(root, R.id.song_size));
        // Runs the posted rewarded-ad load callback before the visibility checks.
        idle();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.need_upload_cash).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.upload_ll).getVisibility());

        // RewardedAd.show in this build opens and closes the ad without calling
        // onUserEarnedReward, so after the click the prompt stays and the upload row stays gone.
        upload.findViewById(R.id.reload_Ad_Button).performClick();
        idle();
        assertEquals(View.VISIBLE, upload.findViewById(R.id.need_upload_cash).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.upload_ll).getVisibility());
    }

    @Test
    public void sizeReadsInBytesKilobytesMegabytesOrNoFile() throws Exception {
        assertEquals("500Byte", text(open(write(new File(myapp.record_folder, "a.m4a"), 500)).getWindow().getDecorView(), R.id.song_size));
        // 1572864 is 1.5 × 1024 × 1024, so it reads as 1.5MB, while 500 is under 1024 and is shown
        // in bytes.
        assertEquals("1.5MB", text(open(write(new File(myapp.record_folder, "b.m4a"), 1572864)).getWindow().getDecorView(), R.id.song_size));
        assertEquals("파일없음", text(open(new File(myapp.record_folder, "gone.m4a")).getWindow().getDecorView(), R.id.song_size));
    }
}
