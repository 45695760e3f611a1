/*
 * Drives DeviceControlActivity on a Device connected to a scripted Band. Commands queue step and
 * sleep records on the band, the screen starts with the band's address extra, it connects from the
 * menu and its buttons are tapped. The tests check the messages the band received, in order, and
 * the toasts shown, including when a fetch is asked before connecting and when a second control
 * screen connects again.
 */
package com.example.bledemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.Band;
import standin.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlActivityTest {

    @Test
    public void commandsReachTheBandWithTheirToasts() throws Exception {
        Device device = new Device();
        // Two step records sum to 1200 + 800 = 2000 steps, the figure in the expected steps toast,
        // and give "Obtain 2 step datas". The single sleep segment gives "Obtain 1 sleep datas".
        device.command("band steps 08:00 1200 09:15 800");
        device.command("band sleep 2026-01-10 23:00 60 light");
        device.startByName(DeviceControlActivity.class.getName(), Map.of("address", Band.ADDRESS));
        device.waitFor(1);
        device.menu("menu_connect");
        device.waitFor(1);
        device.tap("btn_device_bind");
        device.tap("btn_device_info");
        device.tap("\"MODEL\"");
        device.tap("btn_step");
        device.waitFor(1);
        device.tap("btn_sleep");
        device.waitFor(1);
        // Each notice item sends its own band message. The five land as received entries 5 to 9,
        // in tap order.
        for (String notice : new String[] {"Sedentarily", "Coming call", "SMS", "QQ", "Wechat"}) {
            device.tap("btn_notice");
            device.tap("\"" + notice + "\"");
        }
        device.tap("btn_clock");
        device.waitFor(1);
        // One record added after the first two makes the last fetch report 3, which must be the
        // latest toast.
        device.command("band steps 11:00 700");
        device.tap("btn_step");
        device.waitFor(1);
        List<String> received = device.band.received;
        // Entry 0 is the bind with the band address. Entry 1 is the time sync, whose value varies,
        // so only its prefix is checked. Entries 2 to 9 follow the taps and entry 10 is the alarm.
        assertEquals("bind 02:00:00:00:00:01", received.get(0));
        assertTrue(received.get(1).startsWith("time "));
        assertEquals(List.of("user 175 cm 70.0 kg", "steps asked", "sleep asked", "sedentary 1 min", "call", "SMS",
                "QQ", "WeChat"), received.subList(2, 10));
        assertTrue(received.get(10).startsWith("alarm on mode 7 "));
        for (String toast : new String[] {"MODEL:A10", "steps:2000 distance:1453 caloric:70", "Obtain 2 step datas",
                "Obtain 1 sleep datas", "Sedentarily notice-SUCCESS", "Clock-SUCCESS"}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        assertEquals("Obtain 3 step datas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepsAskedBeforeConnectingDoNotBlockLaterCommands() throws Exception {
        Device device = new Device();
        device.command("band steps 08:00 1200");
        device.startByName(DeviceControlActivity.class.getName(), Map.of("address", Band.ADDRESS));
        device.waitFor(1);
        // Tapped before any connection exists. The test checks that the request still reaches the
        // band after connecting and reports its one record.
        device.tap("btn_step");
        device.waitFor(1);
        device.menu("menu_connect");
        device.waitFor(2);
        assertTrue(device.band.received.contains("steps asked"));
        assertEquals("Obtain 1 step datas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectFromASecondScreenWhileConnected() throws Exception {
        Device device = new Device();
        device.command("band steps 08:00 1200");
        device.startByName(DeviceControlActivity.class.getName(), Map.of("address", Band.ADDRESS));
        device.waitFor(1);
        device.menu("menu_connect");
        device.waitFor(1);
        // a second control screen does not know the band is connected and offers Connect
        device.startByName(DeviceControlActivity.class.getName(), Map.of("address", Band.ADDRESS));
        device.waitFor(1);
        device.menu("menu_connect");
        device.waitFor(2);
        // Connecting again must leave the band connected and the step fetch working from the
        // second screen.
        assertTrue(device.band.connected());
        device.tap("btn_step");
        device.waitFor(1);
        assertEquals("Obtain 1 step datas", ShadowToast.getTextOfLatestToast());
    }
}
