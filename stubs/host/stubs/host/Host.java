/*
 * The start: runs the app under Robolectric, its host here, with the replacement server, and lets a person
 * use it from the terminal. Commands come from standard input, one a line; after each the screen is printed.
 *   tap <id name or visible text>[#n, the n-th of several]   type <id name> <text>   key <id name> <KEYCODE name, e.g. DEL>
 *   pull <id name> down|up          back                   wait <seconds>
 *   start <Activity class> [key=value ...]                shot <file.png>                quit
 */
package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.wellarex.job.act.ActSplashWelcome;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Host {

    public static void main(String[] args) {
        Result r = new JUnitCore().run(Request.aClass(Session.class));
        if (!r.wasSuccessful()) {
            System.err.println(r.getFailures().get(0).getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {

        @Test
        public void run() throws Exception {
            Phone phone = new Phone();
            phone.start(ActSplashWelcome.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            System.out.print(phone.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split(" ", 2);
                String arg = w.length > 1 ? w[1].trim() : "";
                try {
                    switch (w[0]) {
                        case "":
                            continue;
                        case "quit":
                            return;
                        case "tap":
                            phone.tap(arg);
                            break;
                        case "type":
                            String[] t = arg.split(" ", 2);
                            phone.type(t[0], t.length > 1 ? t[1] : "");
                            break;
                        case "key":
                            String[] k = arg.split(" ");
                            phone.key(k[0], KeyEvent.keyCodeFromString("KEYCODE_" + k[1]));
                            break;
                        case "pull":
                            String[] p = arg.split(" ");
                            phone.pull(p[0], "down".equals(p[1]));
                            break;
                        case "back":
                            phone.back();
                            break;
                        case "wait":
                            phone.waitFor((long) (Double.parseDouble(arg) * 1000));
                            break;
                        case "start":
                            phone.start(activityClass(arg.split(" ", 2)[0]), extras(arg));
                            break;
                        case "shot":
                            phone.shot(arg);
                            System.out.println("-- picture written to " + arg);
                            continue;
                        default:
                            System.out.println("?? commands: tap type key pull back wait start shot quit");
                            continue;
                    }
                } catch (Exception e) {
                    System.out.println("?? " + e);
                }
                System.out.print(phone.screen());
            }
        }

        private static Class<? extends Activity> activityClass(String name) throws ClassNotFoundException {
            for (String pkg : new String[]{"", "com.wellarex.job.act.", "com.wellarex.job.act.loginui."}) {
                try {
                    return Class.forName(pkg + name).asSubclass(Activity.class);
                } catch (ClassNotFoundException e) {
                    // next package
                }
            }
            throw new ClassNotFoundException(name);
        }

        /** key=value pairs after the class name; a value runs to the next " key=" and may hold spaces. */
        private static Intent extras(String arg) {
            Intent intent = new Intent();
            Matcher m = Pattern.compile("(\\w+)=(.*?)(?= \\w+=|$)").matcher(arg);
            while (m.find()) {
                String v = m.group(2);
                if ("true".equals(v) || "false".equals(v)) {
                    intent.putExtra(m.group(1), Boolean.parseBoolean(v));
                } else {
                    intent.putExtra(m.group(1), v);
                }
            }
            return intent;
        }
    }
}
