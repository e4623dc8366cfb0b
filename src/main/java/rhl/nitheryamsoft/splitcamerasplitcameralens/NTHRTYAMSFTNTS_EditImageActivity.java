/*
 * Blends two captured photos into one square picture and saves it as a JPEG. The user can apply
 * the same filter to both photos, drag to set where the split falls, and use a seek bar to soften
 * the seam. onCreate reads the screen size and output folder, then calls init, clickEvents and
 * setLayout in that order. init must run first because the other two use the views and bitmaps it
 * sets up. The static NTHRTYAMSFTNTS_CameraActivity.isVertical flag decides throughout which axis
 * the split follows and which fade slot the seek bar drives. Saving renders touchlayout to a
 * bitmap, writes it, adds it to the media store and opens NTHRTYAMSFTNTS_ViewSavedImageActivity.
 */
package rhl.nitheryamsoft.splitcamerasplitcameralens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.uvstudio.him.photofilterlibrary.PhotoFilter;

import java.io.File;
import java.io.FileOutputStream;

import rhl.nitheryamsoft.splitcamerasplitcameralens.CameraPreview.NTHRTYAMSFTNTS_FadingEdgeLayout;

public class NTHRTYAMSFTNTS_EditImageActivity extends Activity {

    /**
     * Screen size in pixels; width also serves as the side of the square canvas and of both
     * photos.
     */
    int width,height;
    ImageView back,done;
    TextView title;
    ImageView img1,img2;
    ImageView effect1,effect2,effect4,effect5,effect6,effect7;
    ImageView effect8,effect11,effect12,effect13,effect14;
    ImageView effect15,effect16;
    RelativeLayout touchlayout;
    RelativeLayout seekLayout;
    SeekBar seekBar;
    PhotoFilter photoFilter;
    /**
     * The unfiltered photos as decoded at start; every filter click starts from these, not from
     * what is on screen.
     */
    Bitmap image1,image2;
    ProgressDialog progress;
    /**
     * External storage root, a separator and the app name; the folder is created only when saving.
     */
    public String folderPath;
    /**
     * Resizing this layer changes how much of the square it covers, which is how the split point
     * moves.
     */
    NTHRTYAMSFTNTS_FadingEdgeLayout fadingEdgeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nthrtyamsftnts_activity_edit_image);

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        folderPath= Environment.getExternalStorageDirectory()+ File.separator+getString(R.string.app_name);
        // clickEvents and setLayout both read fields assigned in init, so this order must be kept.
        init();
        clickEvents();
        setLayout();
    }

    public void init(){
        progress=new ProgressDialog(NTHRTYAMSFTNTS_EditImageActivity.this);
        progress.setMessage("please wait...");
        progress.setCancelable(false);

        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        done=findViewById(R.id.done);
        img1=findViewById(R.id.image1);
        img2=findViewById(R.id.img2);
        seekBar=findViewById(R.id.seekbar);
        touchlayout=findViewById(R.id.touch_lay);
        seekLayout=findViewById(R.id.seeklayout);
        fadingEdgeLayout=findViewById(R.id.fadelayout);
        // The progress value goes straight into setFadeSizes, so this range is also the range of
        // fade sizes; starting at 0 matches the zero fade set below.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        // Both paths are static fields set on the camera screen, so that screen must have stored
        // them before this activity starts.
        image1= BitmapFactory.decodeFile(NTHRTYAMSFTNTS_CameraActivity.image1Path);
        image2= BitmapFactory.decodeFile(NTHRTYAMSFTNTS_CameraActivity.image2Path);

        // Only one edge of the layer can fade: one edge when isVertical is false, another when it
        // is true. All sizes start at zero, so the seam stays hard until the seek bar moves.
        if(!NTHRTYAMSFTNTS_CameraActivity.isVertical){
            fadingEdgeLayout.setFadeEdges(false,false,true,false);
            fadingEdgeLayout.setFadeSizes(0,0,0,0);
        }else {
            fadingEdgeLayout.setFadeEdges(false, false, false, true);
            fadingEdgeLayout.setFadeSizes(0, 0, 0, 0);
        }

        effect1=findViewById(R.id.effect1);
        effect2=findViewById(R.id.effect2);
        effect4=findViewById(R.id.effect4);
        effect5=findViewById(R.id.effect5);
        effect6=findViewById(R.id.effect6);
        effect7=findViewById(R.id.effect7);
        effect8=findViewById(R.id.effect8);
        effect11=findViewById(R.id.effect11);
        effect12=findViewById(R.id.effect12);
        effect13=findViewById(R.id.effect13);
        effect14=findViewById(R.id.effect14);
        effect15=findViewById(R.id.effect15);
        effect16=findViewById(R.id.effect16);

        // One filter instance is shared by every effect button.
        photoFilter=new PhotoFilter();

        // Both photos first show unfiltered.
        img1.setImageBitmap(image1);
        img2.setImageBitmap(image2);
    }

    public void clickEvents(){

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button acts the same as the system back key.
                onBackPressed();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cache is turned off and on again before building it, so the capture reflects
                // the current filter, split and fade rather than an earlier drawing.
                touchlayout.postInvalidate();
                touchlayout.setDrawingCacheEnabled(false);
                touchlayout.setDrawingCacheEnabled(true);
                touchlayout.buildDrawingCache();
                // The capture covers only touchlayout, so the saved image is the width-by-width
                // square and not the whole screen.
                Bitmap bmap = Bitmap.createBitmap(touchlayout.getDrawingCache());

                File fileDirectory = new File(folderPath);
                // The result of mkdirs is ignored; if the folder cannot be made, opening the file
                // in SaveImage fails and takes the error path there.
                fileDirectory.mkdirs();


                // The name is Img_ followed by the current time in milliseconds, so two saves get
                // different names unless they fall in the same millisecond.
                File imagefile = new File(fileDirectory.getAbsolutePath(),
                        "Img_" + System.currentTimeMillis() + ".jpg");

                SaveImage(bmap, imagefile);
            }
        });
        touchlayout.setOnTouchListener(new View.OnTouchListener() {

            // Returning true consumes the touch, so move events keep arriving and the split
            // follows the finger while dragging. The coordinate is used as-is, relative to
            // touchlayout.
            public boolean onTouch(View v, MotionEvent event) {
               if(!NTHRTYAMSFTNTS_CameraActivity.isVertical) {

                    // The touch point sets where the split falls. The layer gets the square side
                    // as its width, so it spans the whole square, and its height is the touch Y.
                    // For example, a touch at Y=300 shows the top layer down to 300 px.
                    RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(width, (int) event.getY());
                   fadingEdgeLayout.setLayoutParams(layoutparam);
                }else{

                    // In vertical mode the roles swap: the touch X becomes the layer width and the
                    // square side its height. For example, a touch at X=200 shows a strip 200 px
                    // wide.
                    RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams((int)event.getX(), width);
                    fadingEdgeLayout.setLayoutParams(layoutparam);
                }
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                if(!NTHRTYAMSFTNTS_CameraActivity.isVertical) {
                    // The slot written here matches the edge enabled in init for the same mode.
                    // For example, progress 40 sets that edge's fade size to 40 and leaves the
                    // other three at 0.
                    fadingEdgeLayout.setFadeSizes(0,0,i,0);
                }else{
                    fadingEdgeLayout.setFadeSizes(0, 0, 0, i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Each effect button filters both photos the same way so the two halves match. Because it
        // always starts from image1 and image2, a new filter replaces the previous one instead of
        // adding to it.
        effect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.one(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.one(getApplicationContext(),image2));
            }
        });
        effect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.two(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.two(getApplicationContext(),image2));
            }
        });
        effect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.four(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.four(getApplicationContext(),image2));
            }
        });
        effect5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.five(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.five(getApplicationContext(),image2));
            }
        });
        effect6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.six(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.six(getApplicationContext(),image2));
            }
        });
        effect7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.seven(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.seven(getApplicationContext(),image2));
            }
        });
        effect8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.eight(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.eight(getApplicationContext(),image2));
            }
        });
        effect11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.eleven(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.eleven(getApplicationContext(),image2));
            }
        });
        effect12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.twelve(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.twelve(getApplicationContext(),image2));
            }
        });
        effect13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.thirteen(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.thirteen(getApplicationContext(),image2));
            }
        });
        effect14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.fourteen(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.fourteen(getApplicationContext(),image2));
            }
        });

        effect15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.fifteen(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.fifteen(getApplicationContext(),image2));
            }
        });

        effect16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img1.setImageBitmap(photoFilter.sixteen(getApplicationContext(),image1));
                img2.setImageBitmap(photoFilter.sixteen(getApplicationContext(),image2));
            }
        });

    }


    public void setLayout(){

        // The canvas is a centered square as wide as the screen, and both photos take the same
        // square size so they line up.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        touchlayout.setLayoutParams(params);
        img2.setLayoutParams(new RelativeLayout.LayoutParams(width,width));
        img1.setLayoutParams(new FrameLayout.LayoutParams(width,width));


        // The layer starts at half the square. With width 1080 it is 1080 by 540 when isVertical
        // is false and 540 by 1080 when it is true, until the first touch resizes it.
        if(!NTHRTYAMSFTNTS_CameraActivity.isVertical) {

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, width / 2);
            fadingEdgeLayout.setLayoutParams(params1);
        }else{

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width/2, width);
            fadingEdgeLayout.setLayoutParams(params1);
        }
    }


    public void SaveImage(Bitmap finalBitmap,File imgfile) {
        // An existing file of the same name is deleted first, so the new image replaces it.
        if (imgfile.exists())
            imgfile.delete();

        try (FileOutputStream out = new FileOutputStream(imgfile)) {
            // Quality 100 asks for the least JPEG compression; the success steps below run
            // whatever compress returns.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // The scan adds the new file to the media store so gallery apps can find it; a null
            // callback means no result is awaited.
            MediaScannerConnection.scanFile(NTHRTYAMSFTNTS_EditImageActivity.this, new String[]{imgfile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

            Intent it = new Intent(getApplicationContext(), NTHRTYAMSFTNTS_ViewSavedImageActivity.class);
            // The viewer receives the saved file's absolute path under the key "path".
            it.putExtra("path", imgfile.getAbsolutePath());
            startActivity(it);
            Toast.makeText(NTHRTYAMSFTNTS_EditImageActivity.this, "Image Saved Successfully", Toast.LENGTH_SHORT).show();

            // finish removes the editor, so going back from the viewer does not return here.
            finish();

        } catch (Exception e) {
            // On any failure a log line is written and a toast shown, and the user stays in the
            // editor.
            Log.e("Save : ", "Failed");
            Toast.makeText(NTHRTYAMSFTNTS_EditImageActivity.this, "Image Not Saved", Toast.LENGTH_SHORT).show();
        }
    }

}
