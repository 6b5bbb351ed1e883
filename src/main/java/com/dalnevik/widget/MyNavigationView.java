/*
 * Settings view inflated from a layout, with a main panel and a secondary panel that holds three
 * quality radio options. Tapping the expand row swaps the main panel out and the secondary panel
 * in, and the back button or closePanel reverses this; panelOpen records which panel is shown.
 * Changes made by the user to the quality group and the switch, and clicks on feedback, privacy
 * policy and close, are forwarded to a NavigationListener. selectQuality and setSwitchChecked
 * change state without notifying, using the suppress flags, and several actions also log an
 * analytics event.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalnevik.util.Analytics;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class MyNavigationView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

    Context context;

    LinearLayout mainPanel, expandButton, secondaryPanel;
    Animation mainAnimation, secondaryAnimation;
    RadioGroup qualityGroup;
    RadioButton firstOption, secondOption, thirdOption;

    ImageView backButton, closeButton;

    NavigationListener listener;

    TextView privacyPolicyText, feedbackText;
    Switch toggleSwitch;

    /**
     * True while the secondary panel is shown; closePanel reads it to report whether there was
     * anything to close.
     */
    boolean panelOpen = false;
    // Set before a programmatic change so the listener is not notified of it
    boolean suppressQualityEvent = false;
    /**
     * Works like suppressQualityEvent, but for the switch.
     */
    boolean suppressSwitchEvent = false;

    public interface NavigationListener{
        void onQualitySelected(int quality);
        void onClose();
        void onPrivacyPolicy();
        void onFeedback();
        void onSwitchToggled(boolean isChecked);
    }

    /**
     * Two-argument constructor, the form Android uses when the view is declared in an XML layout.
     */
    public MyNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // Inflating with this view as root attaches the layout as its children, so the
        // findViewById calls below search that tree.
        LayoutInflater.from(context).inflate(R.layout.dr, this);
        mainPanel = findViewById(R.id.iw);
        expandButton = findViewById(R.id.ir);
        qualityGroup = findViewById(R.id.li);
        firstOption = findViewById(R.id.l5);
        secondOption = findViewById(R.id.l9);
        thirdOption = findViewById(R.id.l6);
        secondaryPanel = findViewById(R.id.is);
        toggleSwitch = findViewById(R.id.m_);
        privacyPolicyText = findViewById(R.id.q9);
        feedbackText = findViewById(R.id.pv);
        closeButton = findViewById(R.id.h2);
        backButton = findViewById(R.id.h_);

        qualityGroup.setOnCheckedChangeListener(this);
        toggleSwitch.setOnCheckedChangeListener(this);
        expandButton.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Clicks on the view itself also reach onClick, which acts only when the clicked id
        // matches one of its cases.
        setOnClickListener(this);
    }

    public void selectQuality(int quality){
        // Set before the check so the group callback sees it, and cleared after it, also when the
        // option was already checked and no callback came.
        suppressQualityEvent = true;
        // Values outside 0 to 2 check nothing and leave the current option as it is.
        switch (quality){
            case 0:
                firstOption.setChecked(true);
                break;
            case 1:
                secondOption.setChecked(true);
                break;
            case 2:
                thirdOption.setChecked(true);
                break;
        }
        suppressQualityEvent = false;
    }

    public void setNavigationListener(NavigationListener listener){
        this.listener = listener;
    }

    /**
     * Sets the switch without reporting it through onSwitchToggled; the flag is cleared after, also
     * when the switch was already in that state and no callback came.
     */
    public void setSwitchChecked(boolean isChecked){
        suppressSwitchEvent = true;
        toggleSwitch.setChecked(isChecked);
        suppressSwitchEvent = false;
    }

    /**
     * Returns true only when the secondary panel was open and has now been swapped back, so a
     * caller can tell whether anything was closed.
     */
    public boolean closePanel(){
        if (panelOpen){
            panelOpen = false;

            // Same steps as the back-button case in onClick: the secondary panel is hidden with
            // a0, then the main panel is shown with a3.
            secondaryAnimation = AnimationUtils.loadAnimation(context, R.anim.a0);
            secondaryPanel.setVisibility(GONE);
            secondaryPanel.startAnimation(secondaryAnimation);

            mainPanel.setVisibility(VISIBLE);
            mainAnimation = AnimationUtils.loadAnimation(context, R.anim.a3);
            mainPanel.startAnimation(mainAnimation);
            return true;
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id){
            case R.id.m_:
                if (listener != null && !suppressSwitchEvent){
                    listener.onSwitchToggled(isChecked);
                }
                // Cleared inside the callback too, so a suppressed change can never mute a later
                // toggle made by the user.
                suppressSwitchEvent = false;
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each option id maps to quality 0, 1 or 2, the same numbers that selectQuality accepts.
        switch (checkedId){
            case R.id.l5:
                if (listener != null && !suppressQualityEvent){
                    listener.onQualitySelected(0);
                }
                break;
            case R.id.l9:
                if (listener != null && !suppressQualityEvent){
                    listener.onQualitySelected(1);
                }
                break;
            case R.id.l6:
                if (listener != null && !suppressQualityEvent){
                    listener.onQualitySelected(2);
                }
                break;
        }
        // Cleared here as well, so the flag never outlives the programmatic change that set it.
        suppressQualityEvent = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // The animation fields are reused: here secondaryAnimation, loaded from a2, runs on
            // the main panel, and mainAnimation, loaded from z, runs on the secondary panel.
            case R.id.ir:
                panelOpen = true;
                secondaryAnimation = AnimationUtils.loadAnimation(context, R.anim.a2);
                mainAnimation = AnimationUtils.loadAnimation(context, R.anim.z);
                mainPanel.startAnimation(secondaryAnimation);
                mainPanel.setVisibility(GONE);
                secondaryPanel.setVisibility(VISIBLE);
                secondaryPanel.startAnimation(mainAnimation);
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.SettingPhotoQuality);
                break;
            case R.id.h_:
                // Mirrors closePanel, but without its panelOpen check, so the animations run even
                // when the panel is already closed.
                panelOpen = false;

                secondaryAnimation = AnimationUtils.loadAnimation(context, R.anim.a0);
                secondaryPanel.setVisibility(GONE);
                secondaryPanel.startAnimation(secondaryAnimation);

                mainPanel.setVisibility(VISIBLE);
                mainAnimation = AnimationUtils.loadAnimation(context, R.anim.a3);
                mainPanel.startAnimation(mainAnimation);
                break;
            case R.id.pv:
                if (listener != null){
                    listener.onFeedback();
                }
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.SettingFeedBack);
                break;
            case R.id.q9:
                if (listener != null){
                    listener.onPrivacyPolicy();
                }
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.SettingPrivacyPolicy);
                break;
            // Unlike feedback and privacy policy, close logs no analytics event.
            case R.id.h2:
                if (listener != null){
                    listener.onClose();
                }
                break;
        }
    }
}
