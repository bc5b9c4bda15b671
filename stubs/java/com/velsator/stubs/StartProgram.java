/*
 * The start: runs the program (FoliantActivity) on the stand-in device under Robolectric, with the
 * stand-in servers (OpdsServer) on localhost and config.Urls pointed at them, delivers the steps
 * of a text file and saves what the view has drawn as target/screens/NN.png after the start and
 * after each step; under each step's line it prints, indented, what the device shows outside the
 * view when that changes (Device.outside). Not part of the test run:
 *
 *   mvn test -Dtest=StartProgram [-Dsteps=stubs/steps/read-book.txt]
 *
 * Steps, one a line ('#' starts a comment): tap X Y | longpress X Y | drag X1 Y1 X2 Y2 |
 * key MENU|BACK|VOLUME_UP|VOLUME_DOWN|<code> | wait MS | type [TEXT] (the rest of the line goes
 * into the open input dialog, then its Ok)
 */
package com.velsator.stubs;

import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartProgram {

    @Test
    public void run() throws Exception {
        HttpServer server = OpdsServer.start(new File("stubs/books"), 0);
        System.setProperty("foliant.server", OpdsServer.address(server));
        try {
            File screens = new File("target/screens");
            screens.mkdirs();
            Device device = Device.start(new File("stubs/books"));
            String name = System.getProperty("steps", "");
            List<String> steps = name.isEmpty() ? Collections.emptyList() : Files.readAllLines(new File(name).toPath());
            int n = 0;
            device.save(new File(screens, String.format("%02d.png", n++)));
            System.out.println("00.png  (start)");
            print(device.outside());
            for (String line : steps) {
                String step = line.replaceAll("#.*", "").trim();
                if (step.isEmpty()) continue;
                String said = step(device, step);
                device.save(new File(screens, String.format("%02d.png", n++)));
                System.out.println(String.format("%02d.png  %s", n - 1, line.trim()));
                if (said != null) System.out.println("        " + said);
                print(device.outside());
            }
        } finally {
            server.stop(0);
        }
    }

    private static void print(List<String> lines) {
        for (String line : lines) System.out.println("        " + line);
    }

    /** Delivers the step; returns what to say about it, or null. */
    private static String step(Device device, String step) throws Exception {
        String[] w = step.split("\\s+");
        switch (w[0]) {
            case "tap": device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
            case "longpress": device.longPress(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
            case "drag": device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
            case "key": device.key(w[1].matches("\\d+") ? Integer.parseInt(w[1]) : KeyEvent.keyCodeFromString("KEYCODE_" + w[1])); break;
            case "wait": device.settle(Integer.parseInt(w[1])); break;
            case "type": return device.type(step.substring(4).trim()) ? null : "no input dialog open: nothing typed";
            default: throw new IllegalArgumentException("unknown step: " + w[0]);
        }
        return null;
    }
}
