/*
 * Builds each custom view from a Robolectric attribute set, or by inflating a popup layout, and
 * reads back its child texts, colours, visibility, measured heights or drawn output. Views that
 * need a window, the dialog and the point indicator, get a bare Activity that Robolectric has set
 * up. The others use the application context. drawnColor captures a fill colour by overriding
 * drawPath on a throwaway canvas.
 */
package com.synolor.youngplus.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.synolor.youngplus.AppDriver;
import com.synolor.youngplus.R;
import com.synolor.youngplus.lau.SimpleEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each custom view gets its attributes from XML (most read them by position in their styleable)
 * and finds its parts in the app's layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsInflateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Casts the found view to TextView, so an id that names another view type fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void topBarShowsItsAttrsAndMakesRoomForTheStatusBar() {
        // The attribute values are strings, as XML would give them. With barType both_text the
        // test expects the left and right text shown and the left icon GONE.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.barType, "both_text")
                .addAttribute(R.attr.titleText, "Title")
                .addAttribute(R.attr.leftText, "Left")
                .addAttribute(R.attr.rightText, "Right")
                .build();
        SimpleTopBar bar = new SimpleTopBar(context, attrs);
        assertEquals("Title", bar.getTitleView().getText().toString());
        assertEquals("Left", bar.getLeftTextView().getText().toString());
        assertEquals("Right", bar.getRightTextView().getText().toString());
        assertEquals(View.GONE, bar.getLeftIconView().getVisibility());
        // The title text must also reach the title view of the date picker inside the bar.
        assertEquals("Title", bar.getTitleDatePicker().getTitleView().getText().toString());

        // Width is fixed at 1080 and height is UNSPECIFIED, so the measured height is the height
        // the bar asks for itself.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 48 dp in pixels, rounded: 48 at density 1.0, 96 at density 2.0. The expected total adds
        // the status bar height to this.
        int barHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
        assertEquals(barHeight + BarUtils.getStatusBarHeight(), bar.getMeasuredHeight());
        // The status_bar child is measured at exactly the status bar height, which is the room the
        // bar makes above its content.
        assertEquals(BarUtils.getStatusBarHeight(), bar.findViewById(R.id.status_bar).getMeasuredHeight());
    }

    @Test
    public void settingRowsShowTheirAttrs() {
        // hasSep true is expected to make the separator VISIBLE.
        CustomSettingStyle1 s1 = new CustomSettingStyle1(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "One").addAttribute(R.attr.hasSep, "true").build());
        assertEquals("One", s1.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, s1.getSep().getVisibility());

        // hasImg true is expected to show the circle image view.
        CustomSettingStyle2 s2 = new CustomSettingStyle2(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Two").addAttribute(R.attr.subTitle, "Sub")
                .addAttribute(R.attr.hasImg, "true").build());
        assertEquals("Two", s2.getTitleView().getText().toString());
        assertEquals("Sub", s2.getSubTitleView().getText().toString());
        assertEquals(View.VISIBLE, s2.getCircleImgView().getVisibility());

        CustomSettingStyle3 s3 = new CustomSettingStyle3(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.target, "8000").build());
        assertEquals("8000", s3.getTargetView().getText().toString());

        CustomSettingStyle4 s4 = new CustomSettingStyle4(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Four").addAttribute(R.attr.value, "2000")
                .addAttribute(R.attr.unit, "ml").addAttribute(R.attr.valueColor, "#ff0000").build());
        assertEquals("Four", s4.getTitleView().getText().toString());
        assertEquals("2000", s4.getValueView().getText().toString());
        assertEquals("ml", s4.getUnitView().getText().toString());
        assertEquals(Color.RED, s4.getValueView().getCurrentTextColor());

        CustomSettingStyle5 s5 = new CustomSettingStyle5(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Five").addAttribute(R.attr.isOn, "true").build());
        assertEquals("Five", s5.getTitleView().getText().toString());
        // isOn true leaves the switch checked after construction.
        assertTrue(s5.getSwitchView().isChecked());

        CustomSettingStyle6 s6 = new CustomSettingStyle6(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Six").addAttribute(R.attr.hint, "Hint").build());
        assertEquals("Six", s6.getTitleView().getText().toString());
        assertEquals("Hint", s6.getInputView().getHint().toString());

        // SimpleEditText has no getters here, so its parts are reached by the ids textView and
        // editText.
        SimpleEditText edit = new SimpleEditText(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "Name").addAttribute(R.attr.hint, "Hint").build());
        assertEquals("Name", text(edit, R.id.textView));
        assertEquals("Hint", ((TextView) edit.findViewById(R.id.editText)).getHint().toString());
    }

    @Test
    public void popupKeyboardsShowTheirWordsAndTakeKeys() {
        // Inflating with a null parent still builds the keyboard and its buttons, so every key id
        // resolves inside it.
        View popup = LayoutInflater.from(context).inflate(R.layout.popup_number_keyboard, null, false);
        CustomNumberKeyBoard keyboard = popup.findViewById(R.id.keyboard);
        assertEquals("取消", text(keyboard, R.id.number_cancel));
        assertEquals("確定", text(keyboard, R.id.number_confirm));
        // The keys go 1, point, 5, delete, 7: delete takes off the last character, so 1.5 becomes
        // 1. and then 1.7.
        keyboard.findViewById(R.id.number_1).performClick();
        keyboard.findViewById(R.id.number_point).performClick();
        keyboard.findViewById(R.id.number_5).performClick();
        keyboard.findViewById(R.id.number_delete).performClick();
        keyboard.findViewById(R.id.number_7).performClick();
        assertEquals("1.7", text(keyboard, R.id.number_value));

        View popup2 = LayoutInflater.from(context).inflate(R.layout.popup_number_keyboard2, null, false);
        CustomNumberKeyBoard2 keyboard2 = popup2.findViewById(R.id.keyboard);
        assertEquals("取消", text(keyboard2, R.id.number_cancel));
        assertEquals("確定", text(keyboard2, R.id.number_confirm));
        // The second keyboard has two value fields. 8 goes into number_value, and tapping
        // number_value_part1 moves input to number_value1, so 3 lands there.
        keyboard2.findViewById(R.id.number_8).performClick();
        keyboard2.findViewById(R.id.number_value_part1).performClick();
        keyboard2.findViewById(R.id.number_3).performClick();
        assertEquals("8", text(keyboard2, R.id.number_value));
        assertEquals("3", text(keyboard2, R.id.number_value1));
    }

    @Test
    public void tabItemShowsItsAttrs() {
        // Colours are given as hex strings, and the tab starts selected, so the label is red until
        // setUnSelected turns it blue.
        TabItem tab = new TabItem(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabText, "Home")
                .addAttribute(R.attr.tabColorSelected, "#ff0000")
                .addAttribute(R.attr.tabColorUnselected, "#0000ff")
                .addAttribute(R.attr.tabIsSelected, "true")
                .build());
        TextView label = tab.findViewById(R.id.tab_text);
        assertEquals("Home", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        tab.setUnSelected();
        assertEquals(Color.BLUE, label.getCurrentTextColor());
    }

    @Test
    public void msgDialogShowsWhatIsSet() {
        // setup() takes the Activity through its lifecycle, giving the dialog a window to attach
        // to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsgDialog dialog = new MsgDialog(activity).setTitle("Delete?").setContent("Sure");
        // Starting from the title's root view reaches the whole dialog layout, so the content and
        // button ids resolve from it.
        View root = dialog.get().findViewById(R.id.dialog_title).getRootView();
        assertEquals("Delete?", text(root, R.id.dialog_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dialog_content).getVisibility());
        // No positive button was configured, so it is expected to stay GONE.
        assertEquals(View.GONE, root.findViewById(R.id.dialog_positive).getVisibility());
    }

    @Test
    public void topBarMakesRoomForTheStatusBarUnderEachParentType() {
        // Both parent types must give the same height, bar plus status bar. The parent name is the
        // assertion message, so a failure names the one that broke.
        for (String parent : new String[]{"relative", "constraint"}) {
            SimpleTopBar bar = new SimpleTopBar(context, Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.barType, "normal").addAttribute(R.attr.parentType, parent).build());
            bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int barHeight = Math.round(48 * context.getResources().getDisplayMetrics().density);
            assertEquals(parent, barHeight + BarUtils.getStatusBarHeight(), bar.getMeasuredHeight());
        }
    }

    @Test
    public void msgDialogThatMayBeCancelledClosesOnBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The assertion after onBackPressed expects a dialog made cancellable this way to close on
        // back as well.
        MsgDialog dialog = new MsgDialog(activity).setTitle("Delete?").setCanceledOnTouchOutside(true);
        dialog.get().onBackPressed();
        assertFalse(dialog.get().isShowing());
    }

    /** The colour of the last shape the view fills. */
    private static int drawnColor(View view) {
        // A one-element array, because the anonymous canvas can only write through an effectively
        // final local. After draw it holds the colour of the last drawPath call, or 0 if there was
        // none.
        final int[] color = new int[1];
        view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }

    @Test
    public void pointIndicatorShowsOnlyTheSelectedDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three dots. Selecting 0 and then 2 checks that the earlier selection is cleared and does
        // not stay pink.
        CustomPointIndicator indicator = new CustomPointIndicator(activity, 3);
        activity.setContentView(indicator);
        int pink = context.getResources().getColor(R.color.yp_pink);
        int gray = context.getResources().getColor(R.color.yp_lighter_gray);
        indicator.setSelected(0);
        indicator.setSelected(2);
        // Runs any work posted to the main looper before the dots are drawn.
        ShadowLooper.idleMainLooper();
        assertEquals(gray, drawnColor(indicator.getChildAt(0)));
        assertEquals(gray, drawnColor(indicator.getChildAt(1)));
        assertEquals(pink, drawnColor(indicator.getChildAt(2)));
    }

    @Test
    public void circleButtonKeepsRotatingAcrossDraws() {
        CircleButton button = new CircleButton(context);
        button.layout(0, 0, 120, 120);
        // drawnTexts is used only to make the view draw; the texts are ignored.
        AppDriver.drawnTexts(button);
        Animation rotation = button.getAnimation();
        AppDriver.drawnTexts(button);
        // Drawing again must keep the same Animation object, so a draw does not replace the
        // running rotation.
        assertSame(rotation, button.getAnimation());
    }

    @Test
    public void progressBarWithoutTextDraws() {
        // With no text set and progress at 0.5, drawing must complete and write no text.
        RoundRectProgress progress = new RoundRectProgress(context);
        progress.layout(0, 0, 400, 40);
        progress.setProgress(0.5f);
        assertEquals(0, AppDriver.drawnTexts(progress).size());
    }
}
