/*
 * Shows a list of banners in a horizontally paged ViewPager that advances by itself, with a row of
 * dot views marking the selected page. loadBanners fetches the list on a background thread, from a
 * cache key if present or else from the banner API. It caches a fresh result as JSON and hands the
 * list to setBanners on the UI thread through the host Activity. setBanners binds the adapter,
 * rebuilds the dots and starts a Handler-driven runnable that scrolls to currentVisibleItem and
 * then reschedules itself. Touching the pager pauses that timer until the finger lifts, and
 * detaching or hiding the view stops it.
 */
package com.britelio.widget.slider;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.britelio.R;
import com.britelio.SEM;
import com.britelio.social.CacheManager;
import com.britelio.social.PrefsUtils;
import com.britelio.social.client.models.BannerModel;
import com.britelio.social.client.responses.BannerListResponse;
import com.britelio.utils.Utils;

import io.swagger.client.model.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class BannerSlider extends RelativeLayout{

    /**
     * Set only by setActualContext, together with prefs; loadBanners casts it to Activity to post
     * results back to the UI thread, so it must be an Activity and must be set before loadBanners
     * runs.
     */
    private Context mContext;
    private PrefsUtils prefs;
    private ViewPager viewPager;
    private Handler handler;
    private Runnable sliderRunnable;
    private BannersAdapter adapter;
    /**
     * Index the next timer tick scrolls to; onPageSelected overwrites it with the page just shown,
     * and startSliderTimer resets it to 0.
     */
    private int currentVisibleItem;
    private OnBannerClickListener bannerClickListener;

    private List<BannerModel> banners;

    private List<View> dots;
    private LinearLayout containerDots;
    /**
     * Index of the dot that is currently activated, kept so updateCurrentDot can clear it before
     * activating another.
     */
    private int currentDotIndexActived;
    /**
     * Keeps startSliderTimer from posting a second runnable; cleared by stopSliderTimer and by the
     * runnable itself when there are no banners.
     */
    private boolean isSliderRunning;

    public void setActualContext(Context c){
        this.mContext = c;
        prefs = new PrefsUtils(mContext);
    }

    public void setBannerClickListener(OnBannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * Must run on the UI thread with a non-null list. The offscreen limit equals the banner count,
     * so every page stays instantiated and viewPager.getChildCount() matches the page count that
     * the slider runnable uses to wrap around; it is set once the adapter knows the new count. The adapter is created only once. Later calls only
     * re-notify it and rebuild the dots, and startSliderTimer does nothing if the timer is already
     * running.
     */
    public void setBanners(List<BannerModel> banners) {
        this.banners = banners;
        if (adapter == null){
            adapter = new BannersAdapter();
            viewPager.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        viewPager.setOffscreenPageLimit(banners.size());
        createDots(banners.size());
        startSliderTimer();
    }

    /**
     * Unlike the two attribute constructors, this one does not call init, so no layout is inflated
     * and viewPager, handler and sliderRunnable stay null.
     */
    public BannerSlider(Context context) {
        super(context);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BannerSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * In landscape the slider is pinned to the parent's top-right corner and narrowed to the first
     * page's measured width; in portrait it is centred above the view with id include. For
     * example, if the spec gives 1080 px but the first page measures 400 px, the slider reports
     * 400 px wide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast holds because this view's LayoutParams type is RelativeLayout's, which the
        // ABOVE and ALIGN_PARENT rules below belong to.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            // The children are measured first; the slider then takes a page's width, in pixels.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int desidered_width = getMeasuredWidth();
            // With no pages added yet, the width from super.onMeasure is kept.
            if (viewPager.getChildCount()>0){
                desidered_width = viewPager.getChildAt(0).getMeasuredWidth();
                setMeasuredDimension(desidered_width, getMeasuredHeight());
            } else {
                setMeasuredDimension(desidered_width, getMeasuredHeight());
            }
            // The other orientation's rules are removed first, so after a rotation the two rule
            // sets are never applied together.
            lp.removeRule(ABOVE);
            lp.removeRule(CENTER_HORIZONTAL);
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(ALIGN_PARENT_TOP);
            setLayoutParams(lp);
        }else {
            lp.removeRule(ALIGN_PARENT_RIGHT);
            lp.removeRule(ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ABOVE,R.id.include);
            lp.addRule(CENTER_HORIZONTAL);
            setLayoutParams(lp);
            // Here the rules are set before the children are measured, whereas landscape measures
            // first because it needs a child's width.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Called by the two attribute constructors: inflates the slider layout into this view, links
     * page selection to the dots, and builds the timer runnable and touch handling, which share
     * handler and isSliderRunning.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.banner_slider_layout, this);
        viewPager = (ViewPager) findViewById(R.id.viewPagerBanners);
        containerDots = (LinearLayout) findViewById(R.id.containerDots);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ASDFGHJ",">>>>>>>>>>>>>>>>>>>>>>>>>>>> onPageSelected() currentVisibleItem: "+currentVisibleItem+" position: "+position);
                // Records the page shown, whether it was reached by a swipe or by the timer, so
                // the next tick continues from it.
                currentVisibleItem = position;
                updateCurrentDot(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        currentDotIndexActived =0;
        handler = new Handler();
        sliderRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("ASDFGHJ",">>>>>>>>>>>>>>>>>>>>>>>>>>>> setCurrentItem() currentVisibleItem: "+currentVisibleItem);
                // With no banners there is nothing to show, and the timer stops.
                if (banners == null || banners.isEmpty()) {
                    isSliderRunning = false;
                    return;
                }

                // Scroll first, then advance. With three banners of durations 5, 3 and 4, the
                // first tick shows page 0 and waits 3000 ms, the next shows page 1 and waits 4000
                // ms, then page 2 sets the index to 3, which wraps to 0 and waits 5000 ms.
                viewPager.setCurrentItem(currentVisibleItem,true);
                currentVisibleItem +=1;
                // A zero child count also resets the index, which covers ticks that run before any
                // page has been added.
                if (currentVisibleItem>=viewPager.getChildCount() || viewPager.getChildCount()==0) currentVisibleItem=0;
                // each banner defines its own display duration in seconds
                handler.postDelayed(this, banners.get(currentVisibleItem).duration*1000L);
            }
        };

        // Any touch event other than a lift or cancel stops the timer; lift or cancel restarts it
        // from page 0 after one second. Returning false leaves the event to the ViewPager, so
        // swiping still works.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startSliderTimer();
                        break;
                    default:
                        stopSliderTimer();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Removes any previous dots, then adds len views that share one 25 by 25 pixel LayoutParams
     * with 12-pixel side margins, and activates the dot for the pager's current page. For len 0
     * the container is left empty and no dot is activated.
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
     * index must lie within the dot list; the old dot is cleared only when it differs, so
     * selecting the same page again leaves it activated.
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
     * Each redraw request also re-notifies the adapter, and because getItemPosition returns
     * POSITION_NONE the pager then recreates its pages.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        // Before setBanners there is no adapter to rebuild.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The timer stops with the view, so it does not keep the host activity alive after it ends.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopSliderTimer();
        super.onDetachedFromWindow();
    }

    /**
     * Only GONE stops the timer; INVISIBLE leaves it running, and becoming visible again does not
     * restart it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == GONE) {
            stopSliderTimer();
        }
    }

    /**
     * Starts from page 0 with the first tick one second later; removeCallbacks first ensures that
     * at most one runnable is pending.
     */
    public void startSliderTimer(){
        if (!isSliderRunning) {
            currentVisibleItem = 0;
            handler.removeCallbacks(sliderRunnable);
            handler.postDelayed(sliderRunnable, 1000);
            isSliderRunning = true;
        }
    }

    /**
     * The null checks cover the one-argument constructor, which never runs init.
     */
    public void stopSliderTimer(){
        if (handler!=null && sliderRunnable!=null){
            handler.removeCallbacks(sliderRunnable);
            isSliderRunning = false;
        }
    }

    /**
     * Receives the banner whose detail button was tapped.
     */
    public interface OnBannerClickListener{
        public void onBannerClickListener(BannerModel banner);
    }

    /**
     * Builds one page per banner, reading the outer banners list directly on each call, so it
     * always reflects the latest list passed to setBanners.
     */
    public class BannersAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes every notifyDataSetChanged discard and recreate all pages, so
         * changed banner contents are redrawn.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return banners == null? 0:banners.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Each page is identified by its own root view, which is the object instantiateItem
            // returns.
            return view == object;
        }

        /**
         * banner.title must not be null. banner.color is the category colour without its '#'
         * (such as RRGGBB), otherwise parseColor throws IllegalArgumentException.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.banner_layout, container, false);
            final BannerModel banner = banners.get(position);

            TextView title = (TextView) view.findViewById(R.id.textViewBannerTitle);
            TextView text = (TextView) view.findViewById(R.id.textViewBannerText);
            Button button = (Button) view.findViewById(R.id.buttonBannerDetail);
            ImageView viewBanner = (ImageView) view.findViewById(R.id.ViewBanner);

            viewBanner.measure(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            text.setTypeface(SEM.appFont);
            button.setTypeface(SEM.appFont);
            title.setText(banner.title.startsWith("#")? banner.title:""+ banner.title);
            text.setText(banner.description);
            text.setTextColor(Color.parseColor("#" + banner.color));

            // The listener is optional; taps do nothing until setBannerClickListener has been
            // called.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener !=  null)
                        bannerClickListener.onBannerClickListener(banner);
                }
            });

            // Glide loads banner.preview into the image view asynchronously.
            Glide.with(getContext()).load(banner.preview).into(viewBanner);

            // The page adds itself to the container here, as PagerAdapter requires of
            // instantiateItem.
            container.addView(view);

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
     * Runs on a new thread so the cache read and the network call stay off the UI thread, and
     * delivers every result through runOnUiThread because setBanners touches views. A cached list
     * wins, so once the key exists this method no longer calls the API. With no network and no
     * cache, nothing is set and the timer never starts.
     */
    public void loadBanners(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CacheManager.isCached("searchactivity_banners")) {
                    final BannerListResponse response = CacheManager.readCache("searchactivity_banners", BannerListResponse.class);
                    // A null read leaves the slider unchanged.
                    if (response != null) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BannerSlider.this.setBanners(response.list);
                            }
                        });
                    }
                } else {
                    if (SEM.isNetworkAvailable()){
                        try {
                            // Needs prefs for the session id, so setActualContext must run before
                            // this method.
                            List<PackageItem> packageItemList = SEM.apiInstance.getBannerList(prefs.getUserSessionId(),"socialhome");
                            final List<BannerModel> list =  Utils.toBannerModelList(packageItemList);

                            BannerListResponse resp = new BannerListResponse();
                            resp.list = list;
                            Gson gson = new GsonBuilder().create();
                            // Stored as JSON of a BannerListResponse so that the cache branch can
                            // read it back as the same type.
                            CacheManager.saveResponse(gson.toJson(resp),"searchactivity_banners");

                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BannerSlider.this.setBanners(list);
                                }
                            });

                        } catch (Exception ex){
                            // Fallback for failures in the request, the conversion or saving the
                            // cache; the stack trace is printed either way.
                            if (CacheManager.isCached("searchactivity_banners")) {
                                final BannerListResponse cachedResponse = CacheManager.readCache("searchactivity_banners", BannerListResponse.class);
                                if (cachedResponse != null) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BannerSlider.this.setBanners(cachedResponse.list);
                                        }
                                    });
                                }
                            }
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
