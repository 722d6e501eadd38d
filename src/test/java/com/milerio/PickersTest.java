/*
 * Tests the city, common-info, time and options pickers. The first three are opened through bundle
 * lines, and the options picker is built directly. The latest dialog is read through ShadowDialog
 * and its wheels by id, or the picker view by its catalyst id, and taps or wheel moves are checked
 * against the answers. PROVINCES holds three provinces, and only Shanghai's second city has
 * counties, so the county wheel's visibility depends on the city chosen. swipeUp draws a one-row
 * finger drag, and quote turns JSON text into a single JSON string argument.
 */
package com.milerio;

import android.app.Dialog;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.milerio.widget.citys.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jshost.JsHost;

import static com.milerio.Hosts.call;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Shanghai is index 1 and its cities are 3101 then 3102. Only 3102 (index 1) carries a
     * counties list.
     */
    static final String PROVINCES = "[{\"areaId\":\"11\",\"areaName\":\"北京\",\"cities\":[{\"areaId\":\"1101\",\"areaName\":\"东城\"}]},"
            + "{\"areaId\":\"31\",\"areaName\":\"上海\",\"cities\":[{\"areaId\":\"3101\",\"areaName\":\"黄浦\"},"
            + "{\"areaId\":\"3102\",\"areaName\":\"徐汇\",\"counties\":[{\"areaId\":\"310201\",\"areaName\":\"田林\"}]}]},"
            + "{\"areaId\":\"33\",\"areaName\":\"浙江\",\"cities\":[{\"areaId\":\"3301\",\"areaName\":\"杭州\"}]}]";

    private JsHost start() {
        return new JsHost().start();
    }

    /**
     * The generic findViewById infers WheelView; an id of another view type would throw
     * ClassCastException at the assignment.
     */
    private static WheelView wheel(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void cityPickerShowsThePreselectedCityAndAnswersThePick() {
        JsHost host = start();
        // The preselected province and city are passed as JSON strings holding an areaId.
        // Shanghai/3102 puts both wheels at index 1, and the county wheel shows because 3102 has
        // counties.
        host.play(call("CityPickerManager.show", quote(PROVINCES), quote("{\"areaId\":\"31\"}"),
                quote("{\"areaId\":\"3102\"}"), "\"picked\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, wheel(dialog, R.id.wv_province).getCurrentItem());
        assertEquals(1, wheel(dialog, R.id.wv_city).getCurrentItem());
        assertEquals(View.VISIBLE, wheel(dialog, R.id.wv_county).getVisibility());
        // Submit answers province id, province name, city id and city name, with no county entry,
        // and closes the dialog.
        assertEquals(asList("callback picked [\"31\",\"上海\",\"3102\",\"徐汇\"]"),
                host.play("{\"click\":\"btnSubmit\"}"));
        assertFalse(dialog.isShowing());

        // Turning the province wheel, on the thread the dialog was shown from, shows that
        // province's cities from the first; the city wheel turned next is the one answered.
        host.play(call("CityPickerManager.show", quote(PROVINCES), "\"\"", "\"\"", "\"picked\""));
        Dialog second = ShadowDialog.getLatestDialog();
        // With no preselection the province wheel starts at Beijing. One swipe moves it to
        // Shanghai and resets the city wheel to Huangpu, which has no counties, so the county
        // wheel is GONE.
        assertEquals(asList(), host.play(swipeUp(wheel(second, R.id.wv_province))));
        assertEquals(0, wheel(second, R.id.wv_city).getCurrentItem());
        assertEquals(View.GONE, wheel(second, R.id.wv_county).getVisibility());
        assertEquals(asList(), host.play(swipeUp(wheel(second, R.id.wv_city))));
        assertEquals(asList("callback picked [\"31\",\"上海\",\"3102\",\"徐汇\"]"),
                host.play("{\"click\":\"btnSubmit\"}"));
        host.play(call("CityPickerManager.show", quote(PROVINCES), "\"\"", "\"\"", "\"picked\""));
        Dialog third = ShadowDialog.getLatestDialog();
        host.play(call("CityPickerManager.dismiss"));
        assertFalse(third.isShowing());

        // With an empty province list, no new dialog is created and the dismissed third one stays
        // the latest.
        host.play(call("CityPickerManager.show", "\"\"", "\"\"", "\"\"", "\"picked\""));
        assertSame(third, ShadowDialog.getLatestDialog());
    }

    /** A bundle line drawing a finger one row up the middle of the wheel, in its window. */
    private static String swipeUp(WheelView wheel) {
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
        // Starts 17 px below the centre and ends 18 px above it, a 35 px upward drag, so the wheel
        // moves on by one row.
        return "{\"swipe\":[" + x + "," + (y + 17) + "," + x + "," + (y - 18) + "]}";
    }

    private static String quote(String text) {
        // Escapes inner quotes, so that nested JSON travels as one string argument.
        return org.json.JSONObject.quote(text);
    }

    @Test
    public void commonPickerAnswersIndexAndText() {
        JsHost host = start();
        host.play(call("CommonInfoPickerManager.show", "[\"本科\",\"硕士\",\"博士\"]", "\"学历\"", "\"picked\""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Moves the wheel directly to index 2; submit then answers that index together with its
        // text.
        wheel(dialog, R.id.options1).setCurrentItem(2);
        assertEquals(asList("callback picked [2,\"博士\"]"), host.play("{\"click\":\"btnSubmit\"}"));
        host.play(call("CommonInfoPickerManager.show", "[\"a\"]", "\"t\"", "\"picked\""));
        host.play(call("CommonInfoPickerManager.dismiss"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // with an empty list the picker does not open
        host.play(call("CommonInfoPickerManager.show", "[]", "\"t\"", "\"picked\""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void timePickerShowsItsInitDateAndReportsChangesByType() throws Exception {
        JsHost host = start();
        host.play("{\"view\":\"TimePickerView\",\"id\":\"start\"}",
                "{\"props\":{\"type\":1,\"init\":\"2020年02月15\"},\"id\":\"start\"}");
        View picker = host.catalyst.getView("start");
        WheelView day = picker.findViewById(R.id.day);
        assertEquals(14, day.getCurrentItem());
        assertEquals(1, ((WheelView) picker.findViewById(R.id.month)).getCurrentItem());
        int before = host.answers().size();
        // Index 28 is the 29th, which exists because 2020 is a leap year. Exactly one
        // onStartTimeChanged event follows, carrying local midnight in milliseconds.
        day.setCurrentItem(28);
        long ms = new SimpleDateFormat("yyyy-MM-dd").parse("2020-02-29").getTime();
        assertEquals(asList("event onStartTimeChanged {\"time\":\"" + ms + "\"}"), host.answers().subList(before, host.answers().size()));

        host.play("{\"view\":\"TimePickerView\",\"id\":\"end\"}",
                "{\"props\":{\"type\":2,\"init\":\"2021年01月31\"},\"id\":\"end\"}");
        View end = host.catalyst.getView("end");
        before = host.answers().size();
        ((WheelView) end.findViewById(R.id.month)).setCurrentItem(1);
        ms = new SimpleDateFormat("yyyy-MM-dd").parse("2021-02-28").getTime();
        assertEquals(asList("event onEndTimeChanged {\"time\":\"" + ms + "\"}"), host.answers().subList(before, host.answers().size()));
    }

    @Test
    public void optionsPickerSelectsAndReportsTheIndex() {
        JsHost host = start();
        final List<Integer> picked = new ArrayList<>();
        OptionsPickerView<String> options = new OptionsPickerView<>(host.activity);
        options.setPicker(new ArrayList<>(Arrays.asList("暂不提醒", "开课前1天", "开课前2天", "开课前1周")));
        // Index 3 is preselected, so a submit without turning the wheel reports 3. The earlier
        // cancel closes the picker without calling the listener.
        options.setSelectOptions(3);
        options.setOnoptionsSelectListener((o1, o2, o3) -> picked.add(o1));
        options.show();
        assertTrue(options.isShowing());
        host.play("{\"click\":\"btnCancel\"}");
        assertFalse(options.isShowing());
        options.show();
        host.play("{\"click\":\"btnSubmit\"}");
        assertEquals(asList(3), picked);
    }
}
