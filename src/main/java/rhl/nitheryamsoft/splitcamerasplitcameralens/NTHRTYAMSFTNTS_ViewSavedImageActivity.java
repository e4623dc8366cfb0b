package rhl.nitheryamsoft.splitcamerasplitcameralens;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture that the edit activity has just saved, at the path in the "path" extra.
 */
public class NTHRTYAMSFTNTS_ViewSavedImageActivity extends Activity {

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nthrtyamsftnts_activity_view_saved_image);

        image = findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
