/*
 * One page of a five-slide intro sequence. It reads its index from the fragment arguments and
 * picks the title and text strings for that index. It chooses a logo by the stored language code.
 * The continue button is shown only on the last slide, and clicks are forwarded to the host
 * context, which must implement IClickable.
 */
package com.galvedor.neptune.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvedor.neptune.R;
import com.galvedor.neptune.listeners.IClickable;
import com.galvedor.neptune.storage.Preferences;

public class SliderPageFragment extends Fragment {
    /**
     * Count of slides; index SLIDES_AMOUNT - 1, that is 4, is the last one and the only one that
     * shows the button.
     */
    public final static int SLIDES_AMOUNT = 5;
    /**
     * Argument key that the creator of this fragment must put in the arguments; getArguments()
     * must not be null.
     */
    public final static String KEY_CURRENT_SLIDE_INDEX = "currentSlideIndex";
    private IClickable callback;
    private Button continueButton;

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host must implement IClickable, or this cast throws ClassCastException when the
        // fragment is attached.
        callback = (IClickable) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slider_slide, container, false);
        // Any failure while choosing the logo, such as a null language code, is swallowed and the
        // layout's own image stays.
        try {
            // Only the exact code zh_CN selects the Chinese logo; e.g. zh_TW gets logo_tb_en.
            boolean isChinese = Preferences.getInstance().getLanguageCode().equals("zh_CN");
            ImageView logo = view.findViewById(R.id.sliderLogoImageView);
            logo.setImageResource(isChinese ? R.drawable.logo_tb : R.drawable.logo_tb_en);
        } catch (Exception e) {

        }

        // A missing key reads as 0, so such a page shows the first slide.
        int currentSlideIndex = getArguments().getInt(KEY_CURRENT_SLIDE_INDEX);
        ((TextView) view.findViewById(R.id.slider_slide_title)).setText(getCurrentSlideTitleId(currentSlideIndex));
        ((TextView) view.findViewById(R.id.slider_slide_text)).setText(getCurrentSlideTextId(currentSlideIndex));
        // The listener is set once per view, so a recreated view's button is bound as well.
        if (continueButton != view.findViewById(R.id.button_continue)) {
            // The field remembers which button already has the listener, so a view created again
            // gets a listener while the same view is not bound twice.
            continueButton = view.findViewById(R.id.button_continue);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks carry no data; the host decides what continuing means.
                    if(callback != null) {
                        callback.onClick();
                    }
                }
            });
        }

        // Index 4 gives 4 + 1 == 5, so the button is visible; indices 0 to 3 hide it.
        if (currentSlideIndex + 1 == SLIDES_AMOUNT) {
            continueButton.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Indices outside 0 to 4 fall back to slide 0's text, e.g. 7 gives slider_slide_0.
     */
    private static int getCurrentSlideTextId(int index) {
        switch (index) {
            case 0:
                return R.string.slider_slide_0;
            case 1:
                return R.string.slider_slide_1;
            case 2:
                return R.string.slider_slide_2;
            case 3:
                return R.string.slider_slide_3;
            case 4:
                return R.string.slider_slide_4;
            default:
                return R.string.slider_slide_0;
        }
    }

    /**
     * Uses the same fallback as the text lookup; both switches have to cover every index below
     * SLIDES_AMOUNT for each slide to get its own strings.
     */
    private static int getCurrentSlideTitleId(int index) {
        switch (index) {
            case 0:
                return R.string.slider_slide_0_title;
            case 1:
                return R.string.slider_slide_1_title;
            case 2:
                return R.string.slider_slide_2_title;
            case 3:
                return R.string.slider_slide_3_title;
            case 4:
                return R.string.slider_slide_4_title;
            default:
                return R.string.slider_slide_0_title;
        }
    }
}
