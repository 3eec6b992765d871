/*
 * Shows the shared music handler's song list as two-line rows and returns the tapped row's
 * position to the caller.
 */
package mobile.visuals.inter.curvest.contexts;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the songs of the media library; a tap hands the song's index back to GLActivity.
 */
public class PlayListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView songs = new ListView(this);
        // songsList entries must carry "songTitle" and "songArtist" keys, which fill text1 and
        // text2.
        songs.setAdapter(new SimpleAdapter(this, MainMenuActivity.musicHandlerRadio.songsList,
                android.R.layout.simple_list_item_2,
                new String[]{"songTitle", "songArtist"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        songs.setOnItemClickListener((parent, view, position, id) -> {
            Intent result = new Intent();
            result.putExtra("songIndex", position);
            // Uses result code 999 rather than RESULT_OK, so the caller has to check for that
            // exact code.
            setResult(999, result);
            finish();
        });
        setContentView(songs);
    }
}
