/*
 * Shows a three-step walkthrough as full-screen images that the user moves through with Next and
 * Back buttons or with horizontal swipes on the image. The buttons and the fling listener each
 * change m_iScreen, then call getHowtoImage for the new step. getHowtoImage records the step in
 * currentStep, recycles the previous bitmap and decodes the portrait or landscape drawable for the
 * current orientation. onConfigurationChanged reloads currentStep so the image matches a new
 * orientation. onStart and onStop report the activity's visible span to the analytics adapter.
 */
package com.belvevia.translate;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.belvevia.analytics.GoogleAnalyticsAdapter;
import com.belvevia.translator.R;

public class HowToUseActivity extends Activity {
    private Button mBtnNext;
    private Button mBtnBack;
    private ImageView mImageHowTo;
    /**
     * Step being shown, from 1 to 3; only the Next button can push it to 4, which finishes the
     * activity.
     */
    private int m_iScreen = 1;
    private final GestureDetector gdt = new GestureDetector(new GestureListener());
    /**
     * Set only by getHowtoImage, and read to redraw the same step after a configuration change.
     */
    private int currentStep = 1;
    /**
     * The one decoded bitmap this activity owns. Each decode recycles it first, so the image view
     * must be handed the new bitmap straight after.
     */
    private Bitmap currentHowToBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.how_to_use);

        mBtnNext = findViewById(R.id.btn_next);
        mBtnBack = findViewById(R.id.btn_back);
        mImageHowTo = findViewById(R.id.imageViewHowTo);

        mBtnNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Increments before the switch. From step 1 this shows step 2 and reveals Back,
                // from step 2 it shows step 3 and relabels the button "Done", and from step 3 the
                // value 4 closes the screen.
                m_iScreen++;
                switch (m_iScreen){
                    case 2:
                        mBtnBack.setVisibility(View.VISIBLE);
                        mImageHowTo.setImageBitmap(getHowtoImage(2));
                        break;
                    case 3:
                        mBtnNext.setText("Done");
                        mImageHowTo.setImageBitmap(getHowtoImage(3));
                        break;
                    case 4:
                        finish();
                        break;
                }
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Back is invisible on step 1, so this runs from step 2 or 3. Going 2 to 1 hides
                // Back again, and going 3 to 2 restores the "Next" label.
                m_iScreen--;
                switch (m_iScreen){
                    case 1:
                        // view first screen
                        mBtnBack.setVisibility(View.INVISIBLE);
                        mImageHowTo.setImageBitmap(getHowtoImage(1));
                        break;
                    case 2:
                        // view second screen
                        mBtnNext.setText("Next");
                        mImageHowTo.setImageBitmap(getHowtoImage(2));
                        break;
                }

            }
        });

        mImageHowTo.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gdt.onTouchEvent(event);
                // Returning true claims every touch, so the detector receives the whole gesture,
                // including the down event that onFling gets as e1.
                return true;
            }
        });

        // currentStep starts at 1, so the first screen shows step 1.
        mImageHowTo.setImageBitmap(getHowtoImage(currentStep));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Decodes again because getHowtoImage picks the drawable from the orientation it reads at
        // call time.
        mImageHowTo.setImageBitmap(getHowtoImage(currentStep));
        mImageHowTo.invalidate();
    }

    private Bitmap getHowtoImage(int iStep){

        this.currentStep = iStep;

        // Checks the orientation of the screen
        Boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Null only on the first call; afterwards the bitmap still held by the image view is
        // recycled before it is replaced.
        if(currentHowToBitmap != null){
            currentHowToBitmap.recycle();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        switch (iStep){
            case 1:
                if(isPortrait)
                    currentHowToBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_1, options);
                else
                    currentHowToBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_landscape_1, options);
                break;
            case 2:
                if(isPortrait)
                    currentHowToBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_2, options);
                else
                    currentHowToBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_landscape_2, options);
                break;
            case 3:
                if(isPortrait)
                    currentHowToBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_3, options);
                else
                    currentHowToBitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.how_to_use_landscape_3, options);
                break;
        }
        return currentHowToBitmap;
    }

    private static final int SWIPE_MIN_DISTANCE = 80;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) { // swipe from right to left
            // Counts as a right-to-left swipe when the finger moved more than 80 px leftward with
            // horizontal speed above 100 px/s. For example, starting at x 300 and ending at x 200
            // gives 100, which is more than 80.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // Unlike the Next button, a forward swipe stops at step 3 and never finishes the
                // activity.
                if (m_iScreen!=3){
                    m_iScreen++;

                    switch (m_iScreen){
                        case 2:
                            mBtnBack.setVisibility(View.VISIBLE);
                            mImageHowTo.setImageBitmap(getHowtoImage(2));
                            break;
                        case 3:
                            mBtnNext.setText("Done");
                            mImageHowTo.setImageBitmap(getHowtoImage(3));
                            break;
                    }
                }
            }
            // swipe from left to right
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // A backward swipe stops at step 1, matching the hidden Back button there.
                if (m_iScreen!=1){
                    m_iScreen--;

                    switch (m_iScreen){
                        case 1:
                            // view first screen
                            mBtnBack.setVisibility(View.INVISIBLE);
                            mImageHowTo.setImageBitmap(getHowtoImage(1));
                            break;
                        case 2:
                            // view second screen
                            mBtnNext.setText("Next");
                            mImageHowTo.setImageBitmap(getHowtoImage(2));
                            break;
                    }
                }
            }
            // Either way the fling is reported as unhandled; the touch listener returns true
            // regardless.
            return false;
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Pairs with the startActivity call in onStart, so each visible span is closed when the
        // activity stops.
        GoogleAnalyticsAdapter.stopActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsAdapter.startActivity(this);
    }
}
