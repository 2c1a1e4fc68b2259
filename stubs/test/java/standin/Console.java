/*
 * The start: a console that plays the game engine and Android's activity manager, under
 * Robolectric. It starts the stand-in server and the launcher activity, prints the screen, then reads
 * lines: "<CALLERTYPE> <method> [json]" sends a bridge request (replies print as "<< key flag json"),
 * "screen", "tap <view id name, button text or notification>", "back", "home", "wait <seconds>", "quit".
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device.start();
        System.out.print(Device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (prompt() && (line = in.readLine()) != null) {
            line = line.trim();
            try {
                if (line.isEmpty()) {
                    continue;
                } else if (line.equals("quit")) {
                    break;
                } else if (line.equals("screen")) {
                    System.out.print(Device.screen());
                } else if (line.startsWith("tap ")) {
                    Device.tap(line.substring(4).trim());
                } else if (line.equals("back")) {
                    Device.back();
                } else if (line.equals("home")) {
                    Device.home();
                } else if (line.startsWith("wait ")) {
                    Device.waitFor(Long.parseLong(line.substring(5).trim()));
                } else {
                    String[] parts = line.split("\\s+", 3);
                    if (parts.length < 2) {
                        System.out.println("usage: <CALLERTYPE> <method> [json] | screen | tap <target> | back | home | wait <seconds> | quit");
                        continue;
                    }
                    Device.request(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
                }
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private static boolean prompt() {
        System.out.print("> ");
        System.out.flush();
        return true;
    }
}
