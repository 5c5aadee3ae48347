/*
 * Drives a four-digit PIN keypad inside an existing layout. Ten digit labels and a delete label
 * get this object as their touch listener; each press shrinks the key and its background image,
 * and each release appends the key's digit to pin and redraws four dots. Skin drawables are looked
 * up by name from the skin prefix, and the text color comes from ItemStore's theme entry. When the
 * fourth digit arrives, input locks and onPinComplete runs; subclasses override it to check the
 * PIN and must call reset to clear the entry and unlock input.
 */
package com.app.aplication.locker.customComponents;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.aplication.locker.helpers.FontManager;
import com.app.aplication.locker.helpers.ItemStore;
import com.app.aplication.locker.helpers.PrefsHelper;
import com.privacylockapp.applocker.hidefileszone.R;

import java.util.ArrayList;
import java.util.Collections;

public class PinPad implements View.OnTouchListener {

    private ImageView dotOne, dotTwo, dotThree, dotFour;
    private TextView buttonOne, buttonTwo, buttonThree, buttonFour, buttonSeven, buttonZero, buttonFive, buttonSix, buttonEight, buttonNine;
    private ImageView oneBackground, twoBackground, threeBackground, fourBackground,fiveBackground,sixBackground, sevenBackground, eightBackground, nineBackground, zeroBackground, deleteBackground;
    /**
     * Number of digits currently entered, 0 to 4; the add and delete paths keep it in step with
     * pin's length.
     */
    private int typedCount = 0;

    /**
     * Package-private so subclasses can compare the entry; holds the typed digits in order, e.g.
     * "4071" once complete.
     */
    String pin = "";
    PinPadListener listener;

    /**
     * Cleared after the fourth digit and set again only by reset; while false, every down and up
     * event is consumed without effect.
     */
    private boolean inputEnabled = true;

    /**
     * Entry i is the digit shown on, and entered by, the i-th button: buttonOne through
     * buttonNine, then buttonZero.
     */
    private ArrayList<String> digitValues = new ArrayList<>();
    private int untypedResId;
    private int typedResId;
    private int mistakeResId;


    /**
     * Each getIdentifier call returns 0 when no drawable named skin plus suffix exists, e.g. skin
     * "dark" looks up "dark_pin_code"; the > 0 checks below then leave the layout's own image in
     * place.
     */
    PinPad(Context context, ViewGroup root, String skin, int themeIndex, PinPadListener l){
        this.listener = l;
        int keyBackgroundResId = context.getResources().getIdentifier(skin + "_pin_code", "drawable", context.getPackageName());
        untypedResId = context.getResources().getIdentifier(skin + "_pin_untyped", "drawable", context.getPackageName());
        typedResId = context.getResources().getIdentifier(skin + "_pin_typed", "drawable", context.getPackageName());
        mistakeResId = context.getResources().getIdentifier(skin + "_pin_code_mistake", "drawable", context.getPackageName());

        dotOne = root.findViewById(R.id.enterValueOneI);
        dotTwo = root.findViewById(R.id.enterValueTwoI);
        dotThree = root.findViewById(R.id.enterValueThreeI);
        dotFour = root.findViewById(R.id.enterValueFourI);

        buttonOne = root.findViewById(R.id.oneT);
        buttonTwo = root.findViewById(R.id.twoT);
        buttonThree = root.findViewById(R.id.threeT);
        buttonFour = root.findViewById(R.id.fourT);
        buttonSeven = root.findViewById(R.id.sevenT);
        buttonZero = root.findViewById(R.id.zeroT);
        TextView buttonDelete = root.findViewById(R.id.deleteT);
        buttonFive = root.findViewById(R.id.fiveT);
        buttonSix = root.findViewById(R.id.sixT);
        buttonEight = root.findViewById(R.id.eightT);
        buttonNine = root.findViewById(R.id.nineT);

        // Needs the digit button fields assigned above, since it writes their labels.
        setupDigits(context);

        oneBackground = root.findViewById(R.id.oneI);
        twoBackground = root.findViewById(R.id.twoI);
        threeBackground = root.findViewById(R.id.threeI);
        fourBackground = root.findViewById(R.id.fourI);
        fiveBackground = root.findViewById(R.id.fiveI);
        sixBackground = root.findViewById(R.id.sixI);
        sevenBackground = root.findViewById(R.id.sevenI);
        eightBackground = root.findViewById(R.id.eightI);
        nineBackground = root.findViewById(R.id.nineI);
        zeroBackground = root.findViewById(R.id.zeroI);
        deleteBackground = root.findViewById(R.id.deletePopupI);

        //skin start ***
        if(keyBackgroundResId > 0) {
            oneBackground.setImageResource(keyBackgroundResId);
            twoBackground.setImageResource(keyBackgroundResId);
            threeBackground.setImageResource(keyBackgroundResId);
            fourBackground.setImageResource(keyBackgroundResId);
            fiveBackground.setImageResource(keyBackgroundResId);
            sixBackground.setImageResource(keyBackgroundResId);
            sevenBackground.setImageResource(keyBackgroundResId);
            eightBackground.setImageResource(keyBackgroundResId);
            nineBackground.setImageResource(keyBackgroundResId);
            zeroBackground.setImageResource(keyBackgroundResId);
        }
        // Looked up and checked on its own, so a missing backspace drawable leaves the delete
        // image as laid out even when the key drawable exists.
        int backspaceResId = context.getResources().getIdentifier(skin + "_backspace", "drawable", context.getPackageName());
        if(backspaceResId > 0) {
            deleteBackground.setImageResource(backspaceResId);
        }
        //skin end ***

        buttonOne.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonTwo.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonThree.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonFour.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonSeven.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonZero.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonDelete.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonFive.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonSix.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonEight.setTypeface(FontManager.getInstance(context).getLightTypeface());
        buttonNine.setTypeface(FontManager.getInstance(context).getLightTypeface());

        //apply theme color
        if(themeIndex < ItemStore.getInstance().getItems().size()){
            // The theme color applies only when themeIndex is below the item count; otherwise the
            // labels keep their layout color.
            buttonOne.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonTwo.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonThree.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonFour.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonSeven.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonZero.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonDelete.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonFive.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonSix.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonEight.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
            buttonNine.setTextColor(ItemStore.getInstance().getItems().get(themeIndex).getTextColor());
        }

        // The labels, not the background images, receive touches; onTouch maps each label id to
        // its background.
        buttonOne.setOnTouchListener(this);
        buttonTwo.setOnTouchListener(this);
        buttonThree.setOnTouchListener(this);
        buttonFour.setOnTouchListener(this);
        buttonFive.setOnTouchListener(this);
        buttonSix.setOnTouchListener(this);
        buttonSeven.setOnTouchListener(this);
        buttonEight.setOnTouchListener(this);
        buttonNine.setOnTouchListener(this);
        buttonZero.setOnTouchListener(this);
        buttonDelete.setOnTouchListener(this);

        // Starts all four dots in the untyped image.
        resetDots();
    }

    /**
     * Rebuilds the digit order, "1" to "9" then "0", shuffles it when the randomKey preference is
     * true, and relabels the buttons. Unshuffled, buttonOne shows 1 and buttonZero shows 0;
     * shuffled, if position 0 holds "7", buttonOne shows and enters 7. Clearing the list first
     * lets this be called again to reshuffle.
     */
    void setupDigits(Context context){
        digitValues.clear();
        for(int i = 1; i < 10; i++){
            digitValues.add(String.valueOf(i));
        }
        digitValues.add("0");
        if(PrefsHelper.getInstance(context).getBoolean("randomKey", false)){
            Collections.shuffle(digitValues);
        }
        buttonOne.setText(digitValues.get(0));
        buttonTwo.setText(digitValues.get(1));
        buttonThree.setText(digitValues.get(2));
        buttonFour.setText(digitValues.get(3));
        buttonFive.setText(digitValues.get(4));
        buttonSix.setText(digitValues.get(5));
        buttonSeven.setText(digitValues.get(6));
        buttonEight.setText(digitValues.get(7));
        buttonNine.setText(digitValues.get(8));
        buttonZero.setText(digitValues.get(9));
    }

    /**
     * Sets all four dots to the untyped image; if the skin lacks that image it does nothing,
     * leaving earlier images showing.
     */
    private void resetDots(){
        if(untypedResId > 0){
            dotOne.setImageResource(untypedResId);
            dotTwo.setImageResource(untypedResId);
            dotThree.setImageResource(untypedResId);
            dotFour.setImageResource(untypedResId);
        }
    }

    /**
     * Marks all four dots with the mistake image, which lasts until something redraws the dots,
     * such as reset.
     */
    void showMistake(){
        if(mistakeResId > 0){
            dotOne.setImageResource(mistakeResId);
            dotTwo.setImageResource(mistakeResId);
            dotThree.setImageResource(mistakeResId);
            dotFour.setImageResource(mistakeResId);
        }
    }

    /**
     * Redraws from typedCount: all dots go untyped, then the first typedCount turn typed. With
     * typedCount 2, dots one and two are typed and three and four untyped; with 0, all are
     * untyped.
     */
    void refreshDots(){
        resetDots();

        if(typedResId > 0){
            // typedCount never exceeds 4, because input locks at 4 until reset sets it to 0, so
            // the switch covers every value.
            for(int i=1; i<=typedCount; i++){
                switch (i){
                    case 1:
                        dotOne.setImageResource(typedResId);
                        break ;
                    case 2:
                        dotTwo.setImageResource(typedResId);
                        break;
                    case 3:
                        dotThree.setImageResource(typedResId);
                        break;
                    case 4:
                        dotFour.setImageResource(typedResId);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down shrinks the pressed label and its background to 70%; up restores them and applies
        // the key. Every other action returns false without any change.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While input is locked, the event is consumed so nothing scales or types.
                if(!inputEnabled){
                    return true;
                }
                switch (view.getId()) {
                    case R.id.oneT:
                        oneBackground.setScaleX(0.7f);
                        oneBackground.setScaleY(0.7f);
                        break;
                    case R.id.twoT:
                        twoBackground.setScaleX(0.7f);
                        twoBackground.setScaleY(0.7f);
                        break;
                    case R.id.threeT:
                        threeBackground.setScaleX(0.7f);
                        threeBackground.setScaleY(0.7f);
                        break;
                    case R.id.fourT:
                        fourBackground.setScaleX(0.7f);
                        fourBackground.setScaleY(0.7f);
                        break;
                    case R.id.fiveT:
                        fiveBackground.setScaleX(0.7f);
                        fiveBackground.setScaleY(0.7f);
                        break;
                    case R.id.sixT:
                        sixBackground.setScaleX(0.7f);
                        sixBackground.setScaleY(0.7f);
                        break;
                    case R.id.sevenT:
                        sevenBackground.setScaleX(0.7f);
                        sevenBackground.setScaleY(0.7f);
                        break;
                    case R.id.eightT:
                        eightBackground.setScaleX(0.7f);
                        eightBackground.setScaleY(0.7f);
                        break;
                    case R.id.nineT:
                        nineBackground.setScaleX(0.7f);
                        nineBackground.setScaleY(0.7f);
                        break;
                    case R.id.zeroT:
                        zeroBackground.setScaleX(0.7f);
                        zeroBackground.setScaleY(0.7f);
                        break;
                    case R.id.deleteT:
                        deleteBackground.setScaleX(0.7f);
                        deleteBackground.setScaleY(0.7f);
                        break;
                }

                view.setScaleX(0.7f);
                view.setScaleY(0.7f);

                break;
            case MotionEvent.ACTION_UP:
                if(!inputEnabled){
                    return true;
                }
                switch (view.getId()) {
                    case R.id.oneT:
                        oneBackground.setScaleX(1.0f);
                        oneBackground.setScaleY(1.0f);
                        // The digit comes from digitValues, not from the label id, so a shuffled
                        // layout enters the digit shown.
                        pin += digitValues.get(0);
                        break;
                    case R.id.twoT:
                        twoBackground.setScaleX(1.0f);
                        twoBackground.setScaleY(1.0f);
                        pin += digitValues.get(1);
                        break;
                    case R.id.threeT:
                        threeBackground.setScaleX(1.0f);
                        threeBackground.setScaleY(1.0f);
                        pin += digitValues.get(2);
                        break;
                    case R.id.fourT:
                        fourBackground.setScaleX(1.0f);
                        fourBackground.setScaleY(1.0f);
                        pin += digitValues.get(3);
                        break;
                    case R.id.fiveT:
                        fiveBackground.setScaleX(1.0f);
                        fiveBackground.setScaleY(1.0f);
                        pin += digitValues.get(4);
                        break;
                    case R.id.sixT:
                        sixBackground.setScaleX(1.0f);
                        sixBackground.setScaleY(1.0f);
                        pin += digitValues.get(5);
                        break;
                    case R.id.sevenT:
                        sevenBackground.setScaleX(1.0f);
                        sevenBackground.setScaleY(1.0f);
                        pin += digitValues.get(6);
                        break;
                    case R.id.eightT:
                        eightBackground.setScaleX(1.0f);
                        eightBackground.setScaleY(1.0f);
                        pin += digitValues.get(7);
                        break;
                    case R.id.nineT:
                        nineBackground.setScaleX(1.0f);
                        nineBackground.setScaleY(1.0f);
                        pin += digitValues.get(8);
                        break;
                    case R.id.zeroT:
                        zeroBackground.setScaleX(1.0f);
                        zeroBackground.setScaleY(1.0f);
                        pin += digitValues.get(9);
                        break;
                    case R.id.deleteT:
                        deleteBackground.setScaleX(1.0f);
                        deleteBackground.setScaleY(1.0f);
                        break;
                }

                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                // Delete on an empty entry changes nothing but still redraws the dots.
                if(view.getId() == R.id.deleteT) {

                    if (typedCount > 0) {
                        typedCount--;
                        // Drops the last digit, e.g. "407" becomes "40".
                        pin = pin.substring(0, pin.length() - 1);
                    }
                    refreshDots();
                }
                else{
                    // Any key other than delete counts as a digit; in this class the listener is
                    // registered only on the 11 labels.
                    typedCount++;


                    refreshDots();
                    if(typedCount == 4){
                        // Input locks before the hook runs, so a fifth tap cannot arrive while the
                        // subclass checks the PIN or waits on a timer.
                        inputEnabled = false;
                        onPinComplete();
                    }
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Hook called once per complete four-digit entry, with input already locked; it does nothing
     * here, and subclasses call super before their own check.
     */
    void onPinComplete(){

    }

    /**
     * Clears the entry and the dots and unlocks input; this is the only way back to typing after
     * onPinComplete.
     */
    public void reset(){
        typedCount = 0;
        pin = "";
        refreshDots();
        inputEnabled = true;
    }

    /**
     * Returns the entry typed so far, partial or complete.
     */
    public String getPin() {
        return pin;
    }

    /**
     * Outcomes reported by subclasses: a first entry that needs confirmation, a pad cleared after
     * a delay, a wrong entry and a matching entry.
     */
    public interface PinPadListener{
        void onPinConfirmNeeded();

        void onPinCleared();

        void onPinMismatch();

        void onPinAccepted();
    }
}
