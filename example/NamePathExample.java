import java.util.LinkedHashMap;
import java.util.Map;

import net.obnevex.jvmon.api.event.NamePath;

/**
 * Parses PATTERN and each PATH, and prints for each PATH whether it matches PATTERN, with the vars
 * it grabbed. Run after the build: java -cp target/classes example/NamePathExample.java PATTERN PATH...
 */
public class NamePathExample {

    public static void main(String[] args) {
        // Parsed outside the try, so a bad PATTERN or a missing argument ends the run, while a bad
        // PATH only prints its error.
        NamePath pattern = NamePath.parse(args[0]);
        for (int i = 1; i < args.length; i++) {
            try {
                NamePath path = NamePath.parse(args[i]);
                // A fresh map per PATH keeps one match's vars out of the next, printed in the
                // order they were put.
                Map<String, String> vars = new LinkedHashMap<>();
                System.out.println(path + " -> " + (path.matchesAndGrabVars(pattern, vars) ? "match " + vars : "no match"));
            } catch (RuntimeException e) {
                System.out.println(args[i] + " -> " + e.getMessage());
            }
        }
    }
}
