/*
 * A dialog showing ten theme cards plus Agree and Disagree buttons. It keeps its choice in the
 * "VALUES" preferences under THEME. Tapping a card saves that number right away and passes it to
 * the listener so the host can preview it. Disagree writes back the THEME value that was read when
 * the view was created, reports it, and closes. Agree records THEMECHANGED and closes, and only
 * then calls onThemeConfirmed. The listener can be null; the calls are skipped in that case.
 */
package com.teltezo.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.teltezo.pheaktraty.teltezo.R;

public class ThemeDialogFragment extends DialogFragment implements View.OnClickListener {
    public ThemeSelectionListener listener;
    private View rootView;
    private CardView themeCard1, themeCard2, themeCard3, themeCard4, themeCard5, themeCard6, themeCard7, themeCard8, themeCard9, themeCard10;
    private Button disagreeButton, agreeButton;
    private SharedPreferences prefs;
    private Boolean themeChanged = false;
    private int currentTheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved theme is read before any tap so that Disagree can restore it. A missing value
        // reads as 0.
        prefs = getActivity().getSharedPreferences("VALUES", Context.MODE_PRIVATE);
        currentTheme = prefs.getInt("THEME", 0);
        rootView = inflater.inflate(R.layout.theme_dialog, container);
        // This runs inside onCreateView, before the dialog's content is set, which is when a
        // window feature can still be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        bindViews();

        return rootView;
    }

    /**
     * The layout must provide all ten cards and both buttons. A missing id makes the matching
     * setOnClickListener call throw NullPointerException.
     */
    private void bindViews() {
        themeCard1 = (CardView) rootView.findViewById(R.id.card_view1);
        themeCard2 = (CardView) rootView.findViewById(R.id.card_view2);
        themeCard3 = (CardView) rootView.findViewById(R.id.card_view3);
        themeCard4 = (CardView) rootView.findViewById(R.id.card_view4);
        themeCard5 = (CardView) rootView.findViewById(R.id.card_view5);
        themeCard6 = (CardView) rootView.findViewById(R.id.card_view6);
        themeCard7 = (CardView) rootView.findViewById(R.id.card_view7);
        themeCard8 = (CardView) rootView.findViewById(R.id.card_view8);
        themeCard9 = (CardView) rootView.findViewById(R.id.card_view9);
        themeCard10 = (CardView) rootView.findViewById(R.id.card_view10);
        disagreeButton = (Button) rootView.findViewById(R.id.buttonDisagree);
        agreeButton = (Button) rootView.findViewById(R.id.buttonAgree);
        themeCard1.setOnClickListener(this);
        themeCard2.setOnClickListener(this);
        themeCard3.setOnClickListener(this);
        themeCard4.setOnClickListener(this);
        themeCard5.setOnClickListener(this);
        themeCard6.setOnClickListener(this);
        themeCard7.setOnClickListener(this);
        themeCard8.setOnClickListener(this);
        themeCard9.setOnClickListener(this);
        themeCard10.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each card saves its theme number (1 to 10, matching AppUtils.applyTheme) as THEME and
        // previews it; only the two buttons dismiss.
        switch (view.getId()) {
            case R.id.card_view1:
                prefs.edit().putInt("THEME", 1).apply();
                if (listener != null) listener.onThemeSelected(1);
                break;

            case R.id.card_view2:
                prefs.edit().putInt("THEME", 2).apply();
                if (listener != null) listener.onThemeSelected(2);
                break;

            case R.id.card_view3:
                prefs.edit().putInt("THEME", 3).apply();
                if (listener != null) listener.onThemeSelected(3);
                break;

            case R.id.card_view4:
                prefs.edit().putInt("THEME", 4).apply();
                if (listener != null) listener.onThemeSelected(4);
                break;

            case R.id.card_view5:
                prefs.edit().putInt("THEME", 5).apply();
                if (listener != null) listener.onThemeSelected(5);
                break;

            case R.id.card_view6:
                prefs.edit().putInt("THEME", 6).apply();
                if (listener != null) listener.onThemeSelected(6);
                break;

            case R.id.card_view7:
                prefs.edit().putInt("THEME", 7).apply();
                if (listener != null) listener.onThemeSelected(7);
                break;

            case R.id.card_view8:
                prefs.edit().putInt("THEME", 8).apply();
                if (listener != null) listener.onThemeSelected(8);
                break;

            case R.id.card_view9:
                prefs.edit().putInt("THEME", 9).apply();
                if (listener != null) listener.onThemeSelected(9);
                break;

            case R.id.card_view10:
                prefs.edit().putInt("THEME", 10).apply();
                if (listener != null) listener.onThemeSelected(10);
                break;

            // The original value is written back even when it is 0, which means no theme had been
            // saved before. The listener receives it too, so the preview reverts.
            case R.id.buttonDisagree:
                prefs.edit().putInt("THEME", currentTheme).apply();
                if (listener != null) listener.onThemeSelected(currentTheme);
                getDialog().dismiss();
                break;

            // THEMECHANGED is only set to true here and is not cleared by this class. The dialog
            // is dismissed before the listener is told.
            case R.id.buttonAgree:
                prefs.edit().putBoolean("THEMECHANGED", true).apply();
                getDialog().dismiss();
                if (listener != null) listener.onThemeConfirmed();
                break;
        }
    }

    public void setThemeListener(ThemeSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * onThemeSelected runs for each card tap and for Disagree; onThemeConfirmed runs only for
     * Agree.
     */
    public interface ThemeSelectionListener {
        void onThemeSelected(int theme);

        void onThemeConfirmed();
    }
}
