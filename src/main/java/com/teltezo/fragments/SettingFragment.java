package com.teltezo.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.ThemeDialogFragment;

/**
 * Settings screen whose button opens the theme dialog. The dialog saves the chosen theme, and a
 * confirmed choice recreates the activity so the screens take it.
 */
public class SettingFragment extends Fragment implements ThemeDialogFragment.ThemeSelectionListener {
    private Typeface typeface;
    private Button themeButton;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragment_setting, null);

        AppUtils.setupScreenToolbar((AppCompatActivity) getActivity(), rootView, typeface, R.string.nav_setting);

        themeButton = rootView.findViewById(R.id.button_theme);
        themeButton.setTypeface(typeface);
        themeButton.setText(R.string.choose_theme);
        themeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeDialogFragment dialog = new ThemeDialogFragment();
                dialog.setThemeListener(SettingFragment.this);
                dialog.show(getFragmentManager(), "ThemeDialog");
            }
        });
        return rootView;
    }

    /**
     * The dialog has already saved the theme; it shows once the activity is recreated.
     */
    @Override
    public void onThemeSelected(int theme) {
    }

    @Override
    public void onThemeConfirmed() {
        getActivity().recreate();
    }
}
