/*
 * Shows a first-run guide as a ViewPager of five pages: four full-screen images, then a last page
 * whose button leaves the guide through GuideJumpListener. onCreate builds all the pages once into
 * pageViews. GuidePagerAdapter hands out those same View instances, adding a view to the container
 * when the pager instantiates its position and removing it when that position is destroyed.
 */
package wind.pbcopinion;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import wind.pbcopinion.base.BaseActivity;

/**
 * 引导页
 *
 */

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_guide);
        hideNavBar();

        ImageView imageView;
        // Indexes 0 to 3 become image pages whose drawables, splash0 to splash3, are looked up by
        // name. Index 4, the last, is the inflated page with the jump button.
        for (int i = 0; i < 5; i++) {
            if (i != 4) {
                imageView = new ImageView(this);
                String imageName = "splash" + i;
                // getIdentifier returns 0 when no drawable has that name, and a resource id of 0
                // leaves the page without a background.
                imageView.setBackgroundResource(getResources()
                        .getIdentifier(imageName, "drawable", getPackageName()));
                pageViews.add(imageView);
            } else {
                final View jumperView = LayoutInflater.from(this).inflate(R.layout.guide_final_page, null);
                jumperView.findViewById(R.id.jump_page).setOnClickListener(new GuideJumpListener(this));
                pageViews.add(jumperView);
            }
        }

        pagerAdapter = new GuidePagerAdapter(pageViews);

        viewPager = findViewById(R.id.pbc_main_pager);

        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * viewPage帮助类
     */
    final class GuidePagerAdapter extends PagerAdapter {
        /**
         * Each position maps to one fixed View, so a view is never in the container twice.
         */
        public List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));

            // The page View itself is returned as the key object, so isViewFromObject can match by
            // identity.
            return pages.get(position);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
