/*
 * Checks NamePath end to end: parsing text into items, deriving new paths, printing and
 * re-parsing, matching against ${var} patterns and equality. Each test builds paths with parse, of
 * or the Item constructor and asserts against other parsed paths, so parse is the reference form
 * throughout.
 */
package net.obnevex.jvmon.api.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NamePathTest {

    /**
     * Serves as both a parsed path and a raw string; its quoted param value holds a space, so it
     * must stay quoted.
     */
    private static final String GC = "java.lang(type=GarbageCollector,name=\"G1 Young\").CollectionCount";

    @Test
    void parsing() {
        NamePath p = NamePath.parse("a.b(x=1,y=true,z=null).c[2]");
        Map<String, String> vars = new HashMap<>();
        vars.put("x", "1");
        vars.put("y", "true");
        vars.put("z", null);
        // The params 1, true and null are expected back as the strings "1" and "true" and a null
        // value.
        assertEquals(new NamePath(new NamePath.Item("a", null, null), new NamePath.Item("b", vars, null),
                new NamePath.Item("c", null, "2")), p);
        assertEquals(3, NamePath.parse(GC).length());
        assertEquals(new NamePath.Item("a.b", null, null), NamePath.parse("\"a.b\".c").get(0));
        assertEquals(NamePath.parse("a.b.c"), NamePath.of("a.b", "c"));
        assertThrows(IllegalArgumentException.class, NamePath::of);
        // Each is rejected: two suffix values, an unclosed param list, an unclosed string, a
        // trailing token and empty text.
        for (String bad : new String[]{"a[1,2]", "a(", "a(x=\"y)", "a b", ""}) {
            assertThrows(IllegalArgumentException.class, () -> NamePath.parse(bad), bad);
        }
    }

    @Test
    void deriving() {
        NamePath p = NamePath.parse("a.b");
        assertEquals(NamePath.parse("a.b.c(k=v)"), p.resolve("c").set("k", "v"));
        assertEquals(NamePath.parse("a.b(k=v,l=w)"), p.setAll(Map.of("l", "w", "k", "v")));
        assertEquals(NamePath.parse("a.b[s]"), p.suffix("s"));
        assertEquals(NamePath.parse("a.b[7]"), p.suffix(7));
        // A blank segment is expected to give back the same instance, not a copy.
        assertSame(p, p.resolve(" "));
        assertEquals(NamePath.parse("a"), p.getParent());
        assertEquals(NamePath.EMPTY, NamePath.parse("a").getParent());
        // EMPTY is the end of the parent chain: a one-item path's parent is EMPTY, and EMPTY's
        // parent is null.
        assertNull(NamePath.EMPTY.getParent());
    }

    @Test
    void printing() {
        // Params print sorted by key as key:value, quoting only values that are not plain names.
        assertEquals("java.lang(name:\"G1 Young\", type:GarbageCollector).CollectionCount", NamePath.parse(GC).toString());
        NamePath p = NamePath.parse(GC).set("k", "say \"hi\" \\ now").suffix("x.y z");
        // The quotes, backslash, dot and space must survive a print and re-parse.
        assertEquals(p, NamePath.parse(p.toString()));
        assertEquals(p.toString(), p.toElement().toString());
    }

    @Test
    void matching() {
        NamePath pattern = NamePath.parse("java.lang(type=GarbageCollector,name=\"${gc}\").CollectionCount");
        NamePath path = NamePath.parse(GC);
        Map<String, String> vars = new HashMap<>();
        assertTrue(path.matchesAndGrabVars(pattern, vars));
        assertEquals(Map.of("gc", "G1 Young"), vars);
        assertFalse(NamePath.parse("java.lang(type=Memory).CollectionCount").matches(pattern));
        // The same vars map is reused, so grabbed vars add to those from the first match.
        assertTrue(NamePath.parse("a(x=1)").matchesAndGrabVars(NamePath.parse("a(\"${k}\"=\"${v}\")"), vars));
        assertEquals(Map.of("gc", "G1 Young", "k", "x", "v", "1"), vars);
        assertFalse(NamePath.parse("a").matches(NamePath.parse("a[\"${s}\"]")));
        // A null param value does not match a quoted var pattern.
        assertFalse(NamePath.parse("a(z=null)").matches(NamePath.parse("a(\"${k}\"=\"${v}\")")));
        assertTrue(path.matchesString("CollectionCount"));
        assertTrue(path.matchesString(GC));
        // Text that fails to parse gives false rather than an exception.
        assertFalse(path.matchesString("a("));
        assertTrue(pattern.isPattern());
        assertFalse(path.isPattern());
    }

    @Test
    void equality() {
        Map<String, String> reversed = new LinkedHashMap<>();
        reversed.put("b", "2");
        reversed.put("a", "1");
        NamePath.Item plain = new NamePath.Item("d", Map.of("a", "1", "b", "2"), "s");
        // Names and suffixes are expected to be trimmed, and param order ignored, for both equals
        // and hashCode.
        NamePath.Item padded = new NamePath.Item(" d ", reversed, " s ");
        assertEquals(plain, padded);
        assertEquals(plain.hashCode(), padded.hashCode());
        assertEquals(new NamePath(plain).hashCode(), new NamePath(padded).hashCode());
        assertNotEquals(plain, plain.suffix("t"));
    }
}
