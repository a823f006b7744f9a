/*
 * A dialog for writing a sticker's text and picking its colour and font. show packs the starting
 * values and the two counts into arguments, and onCreateView builds a swatch or sample button for
 * each. Each pick updates the EditText preview and the fields that Done hands to the TextEditor
 * listener. Every dismissal, through Done or not, ends in onClose. The listener is a plain field,
 * not an argument, so a recreated fragment has none until it is set again.
 */
package com.photoeditorlibrary.stickerlib;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calviro.photofunnybaby.R;
import com.photoeditorlibrary.photoeditor.TextStickerData;

/**
 * Edits the text of a text sticker: the text, one of the app's colours cp_1 … cp_n and one of
 * its fonts fonts/1.ttf … fonts/n.ttf, each shown as a button with the sample text.
 */
public class TextEditorDialogFragment extends DialogFragment {
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_COLOR = "extra_color";
    private static final String EXTRA_FONT = "extra_font";
    private static final String EXTRA_COLORS_COUNT = "extra_colors_count";
    private static final String EXTRA_FONTS_COUNT = "extra_fonts_count";
    private static final String EXTRA_SAMPLE = "extra_sample";

    /**
     * The current picks, started from the arguments and sent with the text on Done.
     */
    private EditText editText;
    private int colorCode;
    private String fontName;
    private Typeface typeface;
    private TextEditor textEditor;

    public interface TextEditor {
        void onDone(TextStickerData textStickerData);

        void onClose();
    }

    public static TextEditorDialogFragment show(AppCompatActivity activity, int colorCode,
                                                int colorsCount, int fontsCount, String sampleText) {
        // A new sticker: empty text and a null font, which onCreateView turns into the default
        // typeface.
        return show(activity, "", colorCode, null, colorsCount, fontsCount, sampleText);
    }

    public static TextEditorDialogFragment show(AppCompatActivity activity, String text,
                                                int colorCode, String fontName, int colorsCount,
                                                int fontsCount, String sampleText) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        args.putInt(EXTRA_COLOR, colorCode);
        args.putString(EXTRA_FONT, fontName);
        args.putInt(EXTRA_COLORS_COUNT, colorsCount);
        args.putInt(EXTRA_FONTS_COUNT, fontsCount);
        args.putString(EXTRA_SAMPLE, sampleText);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // show commits the transaction later, so the view doesn't exist yet when this returns; the
        // listener is set on the returned fragment before the user can press Done.
        fragment.show(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.textEditor = textEditor;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        Bundle args = getArguments();
        editText = view.findViewById(R.id.add_text_edit_text);
        editText.setText(args.getString(EXTRA_TEXT));
        setColor(args.getInt(EXTRA_COLOR));
        String font = args.getString(EXTRA_FONT);
        // A null font keeps the default typeface and leaves fontName null; any other value is
        // loaded from assets again, so it must name an existing asset.
        setFont(font, font == null ? Typeface.DEFAULT
                : Typeface.createFromAsset(getContext().getAssets(), font));

        LinearLayout colors = view.findViewById(R.id.add_text_colors);
        String packageName = getContext().getPackageName();
        // Counting starts at 1: a count of 3 gives cp_1, cp_2 and cp_3. getIdentifier returns 0
        // for a missing name and getColor then throws, so the count must not exceed the colours
        // defined.
        for (int i = 1; i <= args.getInt(EXTRA_COLORS_COUNT); i++) {
            // final so each swatch's listener keeps its own colour.
            final int color = getResources().getColor(
                    getResources().getIdentifier("cp_" + i, "color", packageName));
            View colorView = new View(getContext());
            colorView.setBackgroundColor(color);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(color);
                }
            });
            // 40 dp wide, 120 pixels at density 3, and as tall as the row.
            colors.addView(colorView, new LinearLayout.LayoutParams(
                    (int) (40 * getResources().getDisplayMetrics().density),
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout fonts = view.findViewById(R.id.add_text_fonts);
        for (int i = 1; i <= args.getInt(EXTRA_FONTS_COUNT); i++) {
            final String fontPath = "fonts/" + i + ".ttf";
            // Each font is loaded once here and the same Typeface is handed on when its button is
            // picked.
            final Typeface fontTypeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            Button fontButton = new Button(getContext());
            // Every button shows the same sample text, each in its own font.
            fontButton.setText(args.getString(EXTRA_SAMPLE));
            // Keeps the sample's letter case instead of the button style's capitals.
            fontButton.setAllCaps(false);
            fontButton.setTypeface(fontTypeface);
            fontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFont(fontPath, fontTypeface);
                }
            });
            fonts.addView(fontButton);
        }

        view.findViewById(R.id.add_text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Empty text sends nothing but still dismisses, so no empty sticker is added;
                // onClose follows either way.
                if (!text.isEmpty() && textEditor != null)
                    textEditor.onDone(new TextStickerData(text, colorCode, typeface, fontName));
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists only by then; full width, height from
        // the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The keyboard opens with the dialog, and focus goes to the text field.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editText.requestFocus();
    }

    private void setColor(int color) {
        colorCode = color;
        editText.setTextColor(color);
    }

    private void setFont(String font, Typeface fontTypeface) {
        // fontName and typeface change together, so the pair sent on Done always matches.
        fontName = font;
        typeface = fontTypeface;
        editText.setTypeface(typeface);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, after onDone when Done was pressed, and also when the dialog is
        // cancelled.
        if (textEditor != null)
            textEditor.onClose();
    }
}
