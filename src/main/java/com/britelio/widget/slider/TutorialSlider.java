/*
 * Plays a fixed set of three tutorial videos from the app's raw resources, one per page of a
 * ViewPager, with dot views marking the current page. initTutorials builds the list and the
 * adapter, and each page's VideoView is tagged "videoView" plus its position. The page listener
 * uses that tag to find the new page's player, pausing the previous one and starting the new one.
 * actualView holds the player in use and actualPosition the page index; a finished video advances
 * to the next page, wrapping to the first, and tapping the pager toggles between pause and replay.
 */
package com.britelio.widget.slider;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.britelio.R;
import com.britelio.social.client.models.BannerModel;

import java.util.ArrayList;
import java.util.List;

public class TutorialSlider extends RelativeLayout {

    private ViewPager viewPager;
    private TutorialAdapter adapter;
    /**
     * The player of the visible page, set when the last page is instantiated and on each page
     * change, and used by the touch handler.
     */
    private VideoView actualView;
    private List<TutorialItem> listTutorialItem;

    private List<View> dots;
    private LinearLayout containerDots;
    private int currentDotIndexActived;
    /**
     * Page index the completion listener advances from; onPageSelected keeps it equal to the
     * selected page.
     */
    private int actualPosition;

    /**
     * Does not call init, so no layout is inflated and viewPager stays null.
     */
    public TutorialSlider(Context context) {
        super(context);
    }

    public TutorialSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.tutorial_slider_layout, this);

        viewPager = (ViewPager) findViewById(R.id.viewPagerTutorial);
        containerDots = (LinearLayout) findViewById(R.id.containerDots);

        // ACTION_DOWN toggles playback: a playing video pauses, while a paused or finished one
        // restarts from the beginning. Returning false lets the pager still handle swipes, so the
        // first touch of a swipe also toggles playback.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if(actualView.isPlaying()) {
                            actualView.pause();
                        }else {
                            actualView.seekTo(0);
                            actualView.start();
                        }
                        break;
                }
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Paused, not stopped, so the page's video plays again when it is swiped back to.
                if(actualView.isPlaying())
                actualView.pause();
                actualView.setVisibility(GONE);
                actualView.setVisibility(VISIBLE);
                // Looks up the new page's player by the tag set in instantiateItem; if no page
                // carries that tag, actualView becomes null.
                View view = viewPager.findViewWithTag("videoView" + viewPager.getCurrentItem());
                if (view!=null){
                    ((VideoView)view).start();
                }
                actualView = (VideoView) view;
                actualPosition = position;

                updateCurrentDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Each path is an android.resource URI built from the package name and a raw resource id, a
     * form VideoView can play directly; subtitles are empty. Calling this again replaces the list,
     * recreates every page through POSITION_NONE and rebuilds the dots.
     */
    public void initTutorials(){

        TutorialItem tutorialItem1 = new TutorialItem("android.resource://"+getContext().getPackageName()+"/"+R.raw.tutorial_01, getResources().getString(R.string.tut_video1_text),"");

        TutorialItem tutorialItem2 = new TutorialItem("android.resource://"+getContext().getPackageName()+"/"+R.raw.tutorial_02, getResources().getString(R.string.tut_video2_text),"");

        TutorialItem tutorialItem3 = new TutorialItem("android.resource://"+getContext().getPackageName()+"/"+R.raw.tutorial_03, getResources().getString(R.string.tut_video3_text),"");


        listTutorialItem = new ArrayList<>();
        listTutorialItem.add(tutorialItem1);
        listTutorialItem.add(tutorialItem2);
        listTutorialItem.add(tutorialItem3);

        // A limit equal to the page count keeps every page and its VideoView alive, so
        // findViewWithTag can reach any of them.
        viewPager.setOffscreenPageLimit(listTutorialItem.size());
        if (adapter == null){
            adapter = new TutorialAdapter();
            viewPager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        createDots(listTutorialItem.size());
    }

    public interface OnTutorialClickListener{
        public void onTutorialClickListener(BannerModel banner);
    }

    /**
     * Builds one page per tutorial item from listTutorialItem; getItemPosition returns
     * POSITION_NONE, so every notifyDataSetChanged recreates all pages.
     */
    public class TutorialAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return listTutorialItem == null? 0:listTutorialItem.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.tutorial_layout_item, container, false);

            final TutorialItem itemTutorial = listTutorialItem.get(position);
            VideoView viewTutorial = (VideoView)view.findViewById(R.id.video_view);
            TextView viewTitle = (TextView)view.findViewById(R.id.title_tutorial);
                    viewTitle.setText(itemTutorial.textTitle);
                    // The one-argument setTextSize takes scaled pixels, so the title is 15sp.
                    viewTitle.setTextSize(15);
                    viewTitle.setGravity(Gravity.CENTER);
            TextView viewSubTitle = (TextView)view.findViewById(R.id.subtitle_tutorial);
            viewSubTitle.setText(itemTutorial.textSubTitle);

            // when a video ends, move on to the next page (wrapping around)
            viewTutorial.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {


                    // With three items, finishing page 2 goes to page 0, while finishing page 0 or
                    // 1 goes to the next page; setCurrentItem then fires onPageSelected, which
                    // starts that page's video.
                    if(actualPosition==listTutorialItem.size()-1){

                        actualPosition=0;
                    }else {

                        actualPosition++;
                    }

                    viewPager.setCurrentItem(actualPosition, true);
                }
            });

            viewTutorial.setVideoURI(Uri.parse(itemTutorial.pathVideoTutorial));
            // The rest of the class finds this page's player through this tag, so it must match
            // the "videoView" plus index lookups.
            viewTutorial.setTag("videoView"+position);

            container.addView(view);

            // By the time the last page is added, the current page, which the pager builds first,
            // already carries its tag, so its video starts and becomes actualView. This happens
            // again on every rebuild of the pages.
            if (position==listTutorialItem.size()-1){

                View viewfirst = viewPager.findViewWithTag("videoView"+viewPager.getCurrentItem());

                ((VideoView)viewfirst).start();

                actualView = (VideoView) viewfirst;
            }



            return view;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            final View view = (View) object;
            container.removeView(view);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }
    }

    /**
     * Rebuilds the dot row with one 25-pixel view per page and 12-pixel side margins, then
     * activates the dot for the current page; for len 0 the row stays empty.
     */
    private void createDots(int len){
        if (dots !=null){
            containerDots.removeAllViews();
            dots.clear();
        } else {
            dots = new ArrayList<View>(len);
        }
        if (len >0){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
            lp.setMargins(12, 0, 12, 0);

            for (int i=0;i<len;i++){
                View dot = new View(getContext());
                dot.setLayoutParams(lp);
                dot.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.drawable_banner_dot));
                dot.setActivated(false);
                dots.add(i,dot);
                containerDots.addView(dot);
            }
            updateCurrentDot(viewPager.getCurrentItem());
        }
    }

    /**
     * index must lie within the dot list; the previously active dot is cleared only when it
     * differs from index.
     */
    private void updateCurrentDot(int index){
        if (dots != null) {
            if (currentDotIndexActived != index) dots.get(currentDotIndexActived).setActivated(false);
            dots.get(index).setActivated(true);
            currentDotIndexActived=index;
            containerDots.invalidate();
        }
    }

    /**
     * Holds a video URI string and the two texts shown with it; as a non-static inner class it can
     * only be created through a TutorialSlider instance.
     */
    public class TutorialItem{

        public String pathVideoTutorial;
        public String textTitle;
        public String textSubTitle;

        public TutorialItem (String path,String text,String subtitle){
            pathVideoTutorial= path;
            textTitle = text;
            textSubTitle = subtitle;
        }
    }
}
