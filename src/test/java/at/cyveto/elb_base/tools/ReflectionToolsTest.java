/*
 * Tests the reflection helpers on a small class pair: Target extends Base and mixes static, final,
 * private and package fields, a private no-argument constructor and a private method. The tests
 * call public and private methods, build instances, read and write fields by name, and copy and
 * compare the fields of two instances. Failed lookups must arrive as ReflectionToolsException with
 * the reflective exception as cause.
 */
package at.cyveto.elb_base.tools;

import static org.junit.Assert.*;

import at.cyveto.elb_base.tools.ReflectionTools.ReflectionToolsException;

import org.junit.Test;

public class ReflectionToolsTest {

    /**
     * The inherited field shows whether copying and comparing reach superclass fields.
     */
    static class Base {
        protected int base = 1;
    }

    /**
     * Only a private no-argument constructor and a package one exist, so instantiate2 has to reach
     * a non-public constructor.
     */
    static class Target extends Base {
        private static String shared = "s";
        private final int fixed;
        private String name;
        String[] tags = {"a"};

        private Target() {
            this(0, "none");
        }

        Target(final int fixed, final String name) {
            this.fixed = fixed;
            this.name = name;
        }

        public String greet(final String who) {
            return name + " " + who;
        }

        /**
         * Private instance method that only callNonVisibleMethod can reach here.
         */
        @ReflectiveUsed
        private int twice(final int i) {
            return 2 * i;
        }
    }

    @Test
    public void callMethods() throws Exception {
        final Target t = new Target(1, "hi");
        // callMethod finds a public method by name and parameter types on the class of the target.
        assertEquals("hi you", ReflectionTools.callMethod("greet", t, new Class<?>[]{String.class}, new Object[]{"you"}));
        assertEquals(Integer.valueOf(6), ReflectionTools.callNonVisibleMethod(Target.class, "twice", t, new Class<?>[]{int.class}, new Object[]{3}));
        assertFalse(Target.class.getDeclaredMethod("twice", int.class).isAccessible());
        try {
            // A missing method comes back as ReflectionToolsException whose cause is the
            // NoSuchMethodException.
            ReflectionTools.callMethod(Target.class, "missing", t);
            fail();
        } catch (final ReflectionToolsException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
        try {
            ReflectionTools.callStaticMethod(Target.class, "twice", new Class<?>[]{int.class}, new Object[]{1});
            fail();
        } catch (final IllegalArgumentException e) {
            // Instanzmethode ohne callOn
        }
        // isCheckedMethod is true for the public method declared here and false for the private
        // one and for a method of String.
        assertTrue(ReflectionTools.isCheckedMethod(Target.class.getMethod("greet", String.class)));
        assertFalse(ReflectionTools.isCheckedMethod(Target.class.getDeclaredMethod("twice", int.class)));
        assertFalse(ReflectionTools.isCheckedMethod(String.class.getMethod("trim")));
    }

    @Test
    public void instantiateAndReadFields() throws Exception {
        // instantiate2 goes through the private no-argument constructor, which sets name to
        // 'none'.
        final Target t = ReflectionTools.instantiate2(Target.class);
        assertEquals("none", ReflectionTools.getFieldValue("name", t));
        // instantiate loads the class by name and picks the constructor by exact parameter types,
        // with int.class for the primitive.
        final Target t2 = ReflectionTools.instantiate(Target.class.getName(), new Class<?>[]{int.class, String.class}, new Object[]{5, "n"});
        assertEquals(Integer.valueOf(5), ReflectionTools.getFieldValue(Target.class, "fixed", t2));
        // Without an instance only a static field can be read.
        assertEquals("s", ReflectionTools.getFieldValue(Target.class, "shared"));
        try {
            ReflectionTools.getFieldValue(Target.class, "name");
            fail();
        } catch (final IllegalArgumentException e) {
            // Instanzfeld ohne callOn
        }
        try {
            ReflectionTools.setFieldValue(Target.class, "nope", t, "x");
            fail();
        } catch (final ReflectionToolsException e) {
            assertTrue(e.getCause() instanceof NoSuchFieldException);
        }
    }

    @Test
    public void copyAndCompareFields() {
        final Target a = new Target(1, "a");
        final Target b = new Target(2, "b");
        // base is inherited and set apart from a's value; copyFields below leaves it at 7.
        b.base = 7;
        assertFalse(ReflectionTools.fieldsEqual(a, b));
        // copyFields copies name and tags from a to b but neither the final fixed nor the
        // inherited base; the array goes over as a reference, so both share one.
        ReflectionTools.copyFields(a, b);
        assertEquals("a", b.name);
        assertSame(a.tags, b.tags);
        assertEquals(2, b.fixed);
        assertEquals(7, b.base);

        final Target c = new Target(1, "a");
        // a and c each have their own tags array with equal contents and still count as equal;
        // changing one element makes them differ, so arrays are compared by content.
        assertTrue(ReflectionTools.fieldsEqual(a, c));
        c.tags[0] = "z";
        assertFalse(ReflectionTools.fieldsEqual(a, c));
        try {
            ReflectionTools.copyFields(a, new Base());
            fail();
        } catch (final ReflectionTools.ReflectionToolsRuntimeException e) {
            // verschiedene Klassen
        }
    }
}
