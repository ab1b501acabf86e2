package at.cyveto.elb_base.tools;

import at.cyveto.elb_base.BaseConstants;
import at.cyveto.elb_base.logger.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * <br>
 * ReflectionTools
 * <br>
 * <br>
 *  This class provides getters, setters, method calls and instantiation via reflection,
 *  even when the fields, methods or constructors are not visible or the fields are final.
 *  <ul>
 *  <li>to mark the method/field as accessed through reflection use the
 *  {@link ReflectiveUsed} annotation to annotate that method or field</li>
 *  </ul>
 *  Each method or field access is checked inside an assertion: methods and fields of
 *  classes in "at." packages (except "at.bdc") are only allowed if they carry the
 *  {@link ReflectiveUsed} annotation. To turn the checks off use setReflectionChecks
 *  or disable assertions.
 */
public final class ReflectionTools {
    /**
     * LOGGER
     */
    private static final Logger logger = Logger.getLogger(ReflectionTools.class);

    /**
     * Toggles the Reflection Checks resolved inside assertions.
     */
    private static boolean reflectionChecksEnabled = true;

    /**
     * Static utility holder; the private constructor keeps it from being instantiated.
     */
    private ReflectionTools() {
        //
    }

    /**
     * Copy all non static fields of fromObject to toObject
     *
     * @param fromObject values to copy
     * @param toObject   destination
     */
    public static void copyFields(Object fromObject, Object toObject) {
        try {
            // Null inputs, or runtime classes that are not exactly equal, raise the unchecked
            // ReflectionToolsRuntimeException. A subclass instance is rejected as well.
            if (fromObject == null) {
                throw new ReflectionToolsRuntimeException("ReflectionTools.genCopy: fromObject is null");
            }
            if (toObject == null) {
                throw new ReflectionToolsRuntimeException("ReflectionTools.genCopy: toObject is null");
            }
            if (!fromObject.getClass().equals(toObject.getClass())) {
                throw new ReflectionToolsRuntimeException("ReflectionTools.genCopy: fromObject is not type of toObject");
            }

            // Only fields declared by the runtime class itself are copied. Fields inherited from
            // superclasses stay untouched, and final and static fields are skipped.
            final Field[] fieldArray = fromObject.getClass().getDeclaredFields();
            // copy all non static fields
            for (final Field field : fieldArray) {
                int m = field.getModifiers();
                if (!Modifier.isFinal(m) && !Modifier.isStatic(m)) {
                    // Fields that are not yet accessible are opened for the copy and then closed
                    // again.
                    boolean modifyFieldAccess = !field.isAccessible();
                    if (modifyFieldAccess) {
                        // Check damit wir auch private Member kopieren können
                        field.setAccessible(true);
                    }
                    // The copy is shallow: both objects share the same referenced values
                    // afterwards.
                    field.set(toObject, field.get(fromObject));
                    if (modifyFieldAccess) {
                        field.setAccessible(false);
                    }
                }
            }
        } catch (final IllegalAccessException e) {
            throw new ReflectionToolsRuntimeException("ReflectionTools.genCopy", e);
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callMethod(final String methodeName, final Object callOn, final Class<?>[] types,
            final Object[] args) throws ReflectionToolsException {
        try {
            // callOn must not be null, because its runtime class is the lookup class. A guard
            // exception yields null.
            return callMethod(callOn.getClass(), methodeName, callOn, types, args);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param c
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    @SuppressWarnings("unchecked")
    public static <T> T callMethod(final Class<?> c, final String methodeName, final Object callOn,
            final Class<?>[] types, final Object[] args) throws ReflectionToolsException {
        T result = null;
        // callOn darf null sein!!
        try {
            // getMethod finds only public methods, inherited ones included. Non-public methods
            // need callNonVisibleMethod.
            final Method m = c.getMethod(methodeName, types);
            // The ReflectiveUsed check is evaluated only when assertions are enabled. It runs
            // after the lookup and before the invocation.
            assert CommonTools.check(!isCheckedMethod(m)) :
                    methodeName + " ist kein für ReflectionTools zulässiger Methodenname";
            // For a static method callOn is ignored. An exception thrown by the target arrives as
            // InvocationTargetException and is rewrapped.
            result = (T) m.invoke(callOn, args);
        } catch (final SecurityException e) {
            throw new ReflectionToolsException(e);
        } catch (final IllegalArgumentException e) {
            throw new ReflectionToolsException(e);
        } catch (final NoSuchMethodException e) {
            throw new ReflectionToolsException(e);
        } catch (final IllegalAccessException e) {
            throw new ReflectionToolsException(e);
        } catch (final InvocationTargetException e) {
            throw new ReflectionToolsException(e);
        }
        return result;
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param classname
     *            Der Name der Klasse
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callMethod(final String classname, final String methodeName, final Object callOn,
            final Class<?>[] types, final Object[] args) throws ReflectionToolsException {
        try {
            // Class.forName initialises the class, so static initialisers run before the method is
            // looked up.
            return callMethod(Class.forName(classname), methodeName, callOn, types, args);
        } catch (final ClassNotFoundException e) {
            throw new ReflectionToolsException(e);
        }
    }

    /**
     * benutzt die angegebene Klasse zur Erzeugung einer Instanz dieser Klasse
     *
     *
     * @param <T>
     * @param classname
     *            Klasse, für die die Instanz erzeugt werden soll
     * @return Instanz einer Klasse, die mit {@code classname} angegeben wurde
     * @throws ReflectionToolsException
     */
    @SuppressWarnings("unchecked")
    public static <T> T instantiate(final String classname) throws ReflectionToolsException {
        try {
            // The cast is unchecked; a wrong T only shows up as a ClassCastException at the
            // caller's assignment.
            Class<T> check = (Class<T>) Class.forName(classname);
            return instantiate(check);
        } catch (ClassNotFoundException e) {
            throw new ReflectionToolsException(e);
        }
    }

    /**
     * benutzt die angegebene Klasse zur Erzeugung einer Instanz dieser Klasse
     *
     * @param <T>
     * @param c Klasse, für die die Instanz erzeugt werden soll
     * @return Instanz einer Klasse, die mit {@code c} angegeben wurde
     * @throws ReflectionToolsException
     */
    public static <T> T instantiate(final Class<T> c) throws ReflectionToolsException {
        try {
            // Class.newInstance needs a no-argument constructor accessible from here. For hidden
            // constructors use instantiate2.
            return c.newInstance();
        } catch (final InstantiationException e) {
            throw new ReflectionToolsException(e);
        } catch (final IllegalAccessException e) {
            throw new ReflectionToolsException(e);
        }
    }

    /**
     * ruft die angegebene static Methode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     * @param <T>
     * @param c
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callStaticMethod(final Class<?> c, final String methodeName, final Class<?>[] types,
            final Object[] args) throws ReflectionToolsException {
        try {
            // The method must be declared directly in c and be static. Otherwise the
            // IllegalArgumentException from findCallableMethod reaches the caller unwrapped.
            return callNonVisibleMethod(c, methodeName, null, types, args);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene static Methode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param classname
     *            Name der Klasse, für die die Methode aufgerufen werden soll
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callStaticMethod(final String classname, final String methodeName, final Class<?>[] types,
            final Object[] args) throws ReflectionToolsException {
        try {
            return callNonVisibleMethod(classname, methodeName, null, types, args);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene static Methode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param c
     *            Klasse, für die die Methode aufgerufen werden soll
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callStaticMethod(final Class<?> c, final String methodeName)
        throws ReflectionToolsException {
        try {
            // Zero-argument variant: looks up a declared method with an empty parameter list.
            return callNonVisibleMethod(c, methodeName, null, BaseConstants.EMPTY_CLASS_ARRAY, BaseConstants.EMPTY_OBJECT_ARRAY);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene static Methode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param classname
     *            Name der Klasse, für die die Methode aufgerufen werden soll
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callStaticMethod(final String classname, final String methodeName)
        throws ReflectionToolsException {
        try {
            return callNonVisibleMethod(classname, methodeName, null, BaseConstants.EMPTY_CLASS_ARRAY, BaseConstants.EMPTY_OBJECT_ARRAY);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * minimal angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param c
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callMethod(final Class<?> c, final String methodeName, final Object callOn)
        throws ReflectionToolsException {
        try {
            // Unlike the five-argument callMethod, this uses the declared lookup. Private methods
            // of c are reachable, inherited ones are not.
            return callNonVisibleMethod(c, methodeName, callOn, BaseConstants.EMPTY_CLASS_ARRAY, BaseConstants.EMPTY_OBJECT_ARRAY);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * minimal angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param classname
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callMethod(final String classname, final String methodeName, final Object callOn)
        throws ReflectionToolsException {
        try {
            return callNonVisibleMethod(classname, methodeName, callOn, BaseConstants.EMPTY_CLASS_ARRAY, BaseConstants.EMPTY_OBJECT_ARRAY);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param clazz
     *            Der Name der Klasse
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    public static <T> T callNonVisibleMethod(final String clazz, final String methodeName, final Object callOn,
            final Class<?>[] types, final Object[] args) throws ReflectionToolsException {
        try {
            return callNonVisibleMethod(Class.forName(clazz), methodeName, callOn, types, args);
        } catch (final ClassNotFoundException e) {
            throw new ReflectionToolsException(e);
        }
    }

    /**
     * ruft die angegebene Instanzmethode auf dem angegebenen Objekt mit den
     * angegebenen Argumenten auf
     *
     *
     * @param <T>
     * @param c
     * @param methodeName
     *            Name der Methode, die aufgerufen werden soll
     * @param callOn
     *            Objekt, auf dem die Methode aufgerufen wird
     * @param types
     *            Typen der Aufrufparameter
     * @param args
     *            Argumente, über die die Methode aufgerufen wird
     * @return Ergebnis des Methodenaufrufs
     * @throws ReflectionToolsException
     */
    @SuppressWarnings("unchecked")
    public static <T> T callNonVisibleMethod(final Class<?> c, final String methodeName, final Object callOn,
            final Class<?>[] types, final Object[] args) throws ReflectionToolsException {
        // m stays null only when the lookup ended in a guard exception; then nothing is invoked
        // and null is returned.
        Method m = null;
        try {
            m = findCallableMethod(c, methodeName, callOn, types);
        } catch (final SecurityException e) {
            logger.d("ReflectionTools.callNonVisibleMethod ->Exception = %s", e, new Object[]{e});
            throw new ReflectionToolsException(e);
        } catch (final NoSuchMethodException e) {
            logger.d("ReflectionTools.callNonVisibleMethod ->Exception = %s", e, new Object[]{e});
            throw new ReflectionToolsException(e);
        }
        T result = null;
        boolean accessibleBackup = false;
        if (m != null) {
            try {
                // The previous accessible flag is saved so the finally block restores it whether
                // or not invoke throws.
                accessibleBackup = m.isAccessible();
                if (!accessibleBackup) {
                    m.setAccessible(true);
                }
                // An IllegalArgumentException from invoke, for example a wrong argument count or
                // wrong types, is not caught here and reaches the caller unwrapped.
                result = (T) m.invoke(callOn, args);
            } catch (final IllegalAccessException e) {
                throw new ReflectionToolsException(e);
            } catch (final InvocationTargetException e) {
                throw new ReflectionToolsException(e);
            } finally {
                // reset access status to old value
                m.setAccessible(accessibleBackup);
            }
        }
        return result;
    }

    /**
     * An instance method with null callOn is rejected here with IllegalArgumentException, before
     * anything is invoked.
     */
    public static Method findCallableMethod(final Class<?> c, final String methodeName, final Object callOn, final Class<?>... types) throws SecurityException, NoSuchMethodException {
        try {
            final Method declaredMethod = findDeclaredMethod(c, methodeName, types);
            assert CommonTools.check(!isCheckedMethod(declaredMethod)) : methodeName + " ist kein zulässiger ReflectionTools Methodenname";
            if (callOn == null && !Modifier.isStatic(declaredMethod.getModifiers())) {
                throw new IllegalArgumentException("Mehthod to call is not static and callOn is null");
            }
            return declaredMethod;
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    private static Method findDeclaredMethod(final Class<?> c, final String methodeName, final Class<?>... types) throws NoSuchMethodException {
        try {
            Method m = null;
            // A null entry in types gives IllegalStateException instead of a lookup. A null types
            // array passes and is treated as an empty parameter list.
            if (!allNonNull(types)) {
                throw new IllegalStateException("Das params Array enthält null werte");
            }
            // getDeclaredMethod searches only c itself, at any visibility, and not its
            // superclasses or interfaces.
            m = c.getDeclaredMethod(methodeName, types);
            return m;
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * True only if the method is declared in c and its static modifier matches isStatic. A missing
     * method gives false, while a null entry in types still throws IllegalStateException.
     */
    public static boolean hasMethod(Class<?> c, String methodeName, boolean isStatic, final Class<?>... types) throws SecurityException {
        try {
            Method m = findDeclaredMethod(c, methodeName, types);
            return (m != null && (isStatic == Modifier.isStatic(m.getModifiers())));
        } catch (NoSuchMethodException ex) {
            return false;
        }
    }

    public static <T> T getFieldValue(final String className, final String betrachteterVeraenderlicherName) throws ReflectionToolsException {
        try {
            // Without callOn only static fields can be read; an instance field gives
            // IllegalArgumentException.
            return getFieldValue(className, betrachteterVeraenderlicherName, null);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    public static <T> T getFieldValue(final Class<?> c, final String betrachteterVeraenderlicherName) throws ReflectionToolsException {
        try {
            return getFieldValue(c, betrachteterVeraenderlicherName, null);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    public static <T> T getFieldValue(final String className, final String betrachteterVeraenderlicherName, final Object callOn) throws ReflectionToolsException {
        try {
            return getFieldValue(loadClass(className), betrachteterVeraenderlicherName, callOn);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    public static <T> T getFieldValue(final String betrachteterVeraenderlicherName, final Object callOn) throws ReflectionToolsException {
        try {
            // callOn must not be null. Only its runtime class is searched, so fields declared in
            // superclasses are not found.
            return getFieldValue(callOn.getClass(), betrachteterVeraenderlicherName, callOn);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(final Class<?> c, final String betrachteterVeraenderlicherName, final Object callOn) throws ReflectionToolsException {
        T result = null;
        CommonTools.check(betrachteterVeraenderlicherName != null, "fieldName must be set");
        Field f;
        try {
            // Declared-only lookup: fields of any visibility in c, none from superclasses.
            f = c.getDeclaredField(betrachteterVeraenderlicherName);
            if (callOn == null && !Modifier.isStatic(f.getModifiers())) {
                throw new IllegalArgumentException("Value to get is in an non static field and callOn is null!");
            }
        } catch (NoSuchFieldException e) {
            throw new ReflectionToolsException(e);
        }

        // A missing field is wrapped as ReflectionToolsException. An instance field with null
        // callOn throws IllegalArgumentException unwrapped.
        result = (T) readField(callOn, f);
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T readField(final Object callOn, final Field f) throws ReflectionToolsException {
        T result = null;
        boolean fieldAccessable = false;
        try {
            // A null field yields a null result and leaves every access flag untouched.
            if (f != null) {
                fieldAccessable = f.isAccessible();
                // The field is opened before the assertion check, so the finally block restores
                // the saved flag even when the check fails.
                f.setAccessible(true);
                assert CommonTools.check(!isCheckedField(f)) : f.getName() + " ist kein zulässiges ReflectionTools Feld";
                result = (T) f.get(callOn);
            }
        } catch (IllegalAccessException e) {
            throw new ReflectionToolsException(e);
        } finally {
            if (f != null) {
                f.setAccessible(fieldAccessable);
            }
        }
        return result;
    }

    public static void setFieldValue(final String className, final String betrachteterVeraenderlicherName, final Object neuerWert) throws ReflectionToolsException {
        try {
            setFieldValue(loadClass(className), betrachteterVeraenderlicherName, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    public static void setFieldValue(final Class<?> c, final String betrachteterVeraenderlicherName, final Object neuerWert) throws ReflectionToolsException {
        try {
            // Passes null as callOn, so only static fields can be written. An instance field gives
            // IllegalArgumentException.
            setFieldValue(c, betrachteterVeraenderlicherName, null, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("NP")
    public static void setInnerFieldValue(final Class<?> c, final String businessLogik, final String betrachteterVeraenderlicherName, final Object neuerWert) throws ReflectionToolsException {
        try {
            // Picks the first nested class, in getDeclaredClasses order, whose binary name ends
            // with businessLogik. "Outer$Inner" matches "Inner" and also "er".
            Class<?>[] classes = c.getDeclaredClasses();
            Class<?> internalClass = null;
            for (int i = 0; i < classes.length && internalClass == null; i++) {
                if (classes[i].getName().endsWith(businessLogik)) {
                    internalClass = classes[i];
                }
            }
            // Written with null callOn, so the target field must be static.
            setFieldValue(internalClass, betrachteterVeraenderlicherName, null, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    public static void setFieldValue(final String className, final String betrachteterVeraenderlicherName, final Object callOn, final Object neuerWert) throws ReflectionToolsException {
        try {
            setFieldValue(loadClass(className), betrachteterVeraenderlicherName, callOn, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    public static void setFieldValue(final String betrachteterVeraenderlicherName, final Object callOn, final Object neuerWert) throws ReflectionToolsException {
        try {
            setFieldValue(callOn.getClass(), betrachteterVeraenderlicherName, callOn, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    public static void setFieldValue(final Class<?> c, final String betrachteterVeraenderlicherName, final Object callOn, final Object neuerWert) throws ReflectionToolsException {
        try {
            final Field f = getField(c, betrachteterVeraenderlicherName);
            writeField(f, callOn, neuerWert);
        } catch (ReflectionToolsGuardException ex) {
            //
        }
    }

    public static void writeField(final Field f, final Object callOn, final Object neuerWert) throws ReflectionToolsException {
        Boolean originalAccessible = null;

        // Checked before any access flag is changed, so nothing needs restoring on this path.
        if (callOn == null && !Modifier.isStatic(f.getModifiers())) {
            throw new IllegalArgumentException("setNonVisibleFieldValue: Wert ist nicht static und es wurde kein callOn-Parameter gesetzt!");
        }

        Object fieldAccessor = null;
        try {
            // originalAccessible stays null until the flag has been read. The finally block
            // restores only a flag that was actually saved.
            originalAccessible = f.isAccessible();
            f.setAccessible(true);

            // The write path depends on whether Field declares an instance method
            // acquireFieldAccessor(boolean). If it does, the final flag is cleared and the value
            // is written through that accessor. Otherwise plain Field.set is used.
            if (hasMethod(Field.class, "acquireFieldAccessor", false, boolean.class)) {
                // setFinalFlag returns the previous final state, autoboxed here, so it can be put
                // back after the write.
                Boolean originalIsFinal = setFinalFlag(f, false);
                assert CommonTools.check(!isCheckedField(f)) : f.getName() + " ist kein zulässiges ReflectionTools Feld";
                fieldAccessor = callNonVisibleMethod(Field.class, "acquireFieldAccessor", f, new Class<?>[]{boolean.class}, new Object[]{false});
                // The accessor's set takes the target object first and the new value second, the
                // same order as Field.set.
                callNonVisibleMethod(fieldAccessor.getClass(), "set", fieldAccessor, new Class<?>[]{Object.class, Object.class}, new Object[]{callOn, neuerWert});
                if (originalIsFinal != null) {
                    setFinalFlag(f, originalIsFinal);
                }
            } else {
                f.set(callOn, neuerWert);
            }
        } catch (Exception e) {
            // Every Exception raised inside the write is wrapped with the field and its message.
            // Errors such as AssertionError pass through.
            throw new ReflectionToolsException(StringTools.format("Exception bei setNonVisibleFieldValue(field = %s): ExMsg=%s", new Object[]{f, e.getMessage()}), e);
        } finally {
            if (originalAccessible != null) {
                f.setAccessible(originalAccessible.booleanValue());
            }
        }
    }

    /**
     * damit wir auch Final Felder setzen können ....
     *
     * @param field
     * @param forceModify
     */
    public static boolean setFinalFlag(final Field field, final boolean forceModify) throws NoSuchFieldException, IllegalAccessException {
        // Returns the state before the call so callers can restore it. Nothing changes when the
        // flag already matches. Example: a private final field has modifiers 0x12; clearing FINAL
        // (0x10) leaves 0x02, and setting it again gives 0x12.
        final boolean isFinal = Modifier.isFinal(field.getModifiers());
        if (isFinal != forceModify) {
            final Field modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            if (!forceModify) {
                modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
            } else {
                modifiersField.setInt(field, field.getModifiers() | Modifier.FINAL);
            }
            modifiersField.setAccessible(false);
        }
        return isFinal;
    }

    public static Field getField(final Class<?> clazz, final String betrachteterVeraenderlicherName) throws ReflectionToolsException {
        try {
            // Declared-only lookup. A missing field is logged and rethrown wrapped.
            return clazz.getDeclaredField(betrachteterVeraenderlicherName);
        } catch (NoSuchFieldException e) {
            logger.f("ReflectionTools.getField NoSuchFieldException bei getField(clazz=%s, fieldName=%s): %s", e,
                    new Object[]{clazz, betrachteterVeraenderlicherName, e.getMessage()});
            throw new ReflectionToolsException(e);
        }
    }

    public static <T> T instantiate(final String classname, final Class<?>[] paramType, final Object[] args) throws ReflectionToolsException {
        try {
            Class<T> clazz = loadClass(classname);
            return instantiate(clazz, paramType, args);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T instantiate(final Class<T> clazz, final Class<?>[] paramType, final Object[] args) throws ReflectionToolsException {
        CommonTools.check(clazz != null, "clazz must be set");
        Constructor<?> instanceConstructor;
        T result = null;
        int index = 0;
        // A null paramType array passes this check and selects the no-argument constructor. A null
        // entry gives IllegalStateException before any lookup.
        if (!allNonNull(paramType)) {
            throw new IllegalStateException("Das paramType Array enthält null werte");
        }

        try {
            if (clazz != null) {
                // getDeclaredConstructor finds constructors of any visibility. A missing one
                // surfaces as NoSuchMethodException, which is wrapped below.
                instanceConstructor = clazz.getDeclaredConstructor(paramType);
                if (instanceConstructor != null) {
                    // The saved flag is restored in finally, so the constructor's accessibility is
                    // unchanged after the call, even on failure.
                    final boolean accessChangedAndOldState = instanceConstructor.isAccessible();
                    instanceConstructor.setAccessible(true);
                    try {
                        // Null args is accepted as an empty argument list, which matches only a
                        // no-argument constructor.
                        result = (T) instanceConstructor.newInstance(args);
                    } catch (final IllegalAccessException e) {
                        throw new ReflectionToolsException(e);
                    } catch (final InvocationTargetException e) {
                        throw new ReflectionToolsException(e);
                    } catch (final InstantiationException e) {
                        throw new ReflectionToolsException(e);
                    } finally {
                        instanceConstructor.setAccessible(accessChangedAndOldState);
                    }
                }
            } else {
                logger.warn("ReflectionTools.doInstantiateNonVisibleObject clazz==null");
            }
        } catch (NoSuchMethodException e) {
            throw new ReflectionToolsException(e);
        }

        return result;

    }

    /**
     * siehe {@link ReflectionTools#instantiate2(Class)}
     *
     * @param classname
     * @return
     * @throws ReflectionToolsException
     */
    public static <T> T instantiate2(final String classname) throws ReflectionToolsException {
        try {
            Class<T> clazz = loadClass(classname);
            return instantiate2(clazz);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * Dieses instantiate2 wird auch verwendet wenn Konstruktoren nicht sichtbar sind. Somit wird mit
     * {@link Class#getDeclaredConstructor(Class...)} versucht den Default Konstruktor aufrufbar zu machen
     *
     * @param clazz
     * @return
     * @throws ReflectionToolsException
     */
    public static <T> T instantiate2(final Class<T> clazz) throws ReflectionToolsException {
        try {
            // Both nulls select the no-argument constructor and call it, whatever its visibility.
            return instantiate(clazz, (Class[]) null, (Object[]) null);
        } catch (ReflectionToolsGuardException ex) {
            return null;
        }
    }

    /**
     * checks that all of the commen length Parameters array are set (not null).
     *
     * @param parameters
     * @return
     */
    private static boolean allNonNull(Class<?>[] parameters) {
        try {
            // Starts true and stays true only while every entry is non-null. A null or empty array
            // gives true.
            boolean hasNullValue = true;
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                hasNullValue &= parameters[i] != null;
            }
            return hasNullValue;
        } catch (ReflectionToolsGuardException ex) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private static final <T> Class<T> loadClass(String classname) throws ReflectionToolsException {
        try {
            // Any Exception from Class.forName is wrapped. Errors such as
            // ExceptionInInitializerError pass through.
            return (Class<T>) Class.forName(classname);
        } catch (Exception e) {
            throw new ReflectionToolsException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static final <T> Class<T> getInnerClass(final String classname, final String internalClassname) throws ReflectionToolsException {
        Class<T> internalClass = null;
        CommonTools.check(classname != null, "clazz must be set");
        Class<?> clazz = null;
        try {
            clazz = Class.forName(classname);
            Class<?>[] classes = clazz.getDeclaredClasses();
            for (int i = 0; i < classes.length; i++) {
                // Exact match on the binary name: classname "a.B" with "C" matches only "a.B$C".
                // Returns null when no nested class matches.
                if (classes[i].getName().equals(clazz.getName() + "$" + internalClassname)) {
                    internalClass = (Class<T>) classes[i];
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            throw new ReflectionToolsException(e);
        }

        return internalClass;
    }

    /**
     * compares all declared fields of two objects.
     *
     * @param obj1
     * @param obj2
     * @return true if all declared fields of obj1 equal the fields of the obj2 instance. Array fields are
     * compared with {@link Arrays#deepEquals(Object[], Object[])}. Returns false if one of the objects is null.
     */
    public static boolean fieldsEqual(Object obj1, Object obj2) {
        // Null checks come before the identity check, so fieldsEqual(null, null) is false.
        if (obj1 == null || obj2 == null) {
            return false;
        } else if (obj1 == obj2) {
            return true;
        } else if (!obj1.getClass().isInstance(obj2)) {
            return false;
        }

        // Only fields declared by obj1's class are compared; inherited fields are ignored.
        Field[] fields = obj1.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                if (!f.getType().isAssignableFrom(ReflectionTools.class) || f.getType().equals(Object.class)) {
                    f.setAccessible(true);
                    Object f1 = f.get(obj1);
                    Object f2 = f.get(obj2);
                    if (!f.getType().isArray()) {
                        if (f1 != null ? !f1.equals(f2) : f2 != null) {
                            return false;
                        }
                    } else {
                        if (f1 != null ? !Arrays.deepEquals(new Object[]{f1}, new Object[]{f2}) : f2 != null) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } catch (IllegalAccessException ex) {
            // An access failure is rethrown as the unchecked SecurityException.
            throw new SecurityException(ex);
        }
    }

    public static boolean isCheckedMethod(Method method) {
        try {
            if (!reflectionChecksEnabled) {
                return false;
            }
            // Applies to classes named with the "at." prefix, except the "at.bdc" prefix. Because
            // this is a prefix test, "at.bdcx.Foo" is exempt too. True means the assertion rejects
            // the method.
            final boolean isReflectionToolsMethod = method.getDeclaringClass().getName().startsWith("at.") && !method.getDeclaringClass().getName().startsWith("at.bdc");
            if (!isReflectionToolsMethod) {
                return false;
            }
            return (method.getAnnotation(ReflectiveUsed.class) == null);
        } catch (ReflectionToolsGuardException ex) {
            return false;
        }
    }

    private static boolean isCheckedField(Field field) {
        // Same rule for fields. Here the prefix is tested before the enable flag, which gives the
        // same result.
        final boolean isReflectionToolsField = field.getDeclaringClass().getName().startsWith("at.") && !field.getDeclaringClass().getName().startsWith("at.bdc");
        if (!isReflectionToolsField) {
            return false;
        }
        return reflectionChecksEnabled ? (field.getAnnotation(ReflectiveUsed.class) == null) : false;
    }

    /**
     * turns the ReflectionTools Checks on and off. The check rejects every ReflectionTools access unless
     * the member is marked with the ReflectiveUsed annotation.
     *
     * @param b
     * @return old status of reflectionChecksEnabled
     */
    public static boolean setReflectionChecks(boolean b) {
        // A single static toggle shared by all callers. It returns the previous value so a caller
        // can restore it in finally.
        boolean oldState = reflectionChecksEnabled;
        try {
            reflectionChecksEnabled = b;
        } catch (ReflectionToolsGuardException e) {
            return false;
        }
        return oldState;
    }
    
    /**
     * returns a list of all accessable (non static and not private) fields of the passed class and its super
     * classes up to and including the stop class
     *
     * @param start
     * @param stop
     * @return
     */
    public static List<Field> getInstanceFields(Class<?> start, Class<?> stop) {
        List<Field> result = new ArrayList<Field>();
        Field[] fa;
        boolean exit = false;
        // Walks from start up through its superclasses and stops after stop. If stop is not an
        // ancestor, the walk ends after Object. Subclass fields come first, and "non-private"
        // includes package-private and protected.
        while (start != null && !exit) {
            exit = start.equals(stop);
            fa = start.getDeclaredFields();
            for (Field f : fa) {
                if (!Modifier.isPrivate(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    result.add(f);
                }
            }
            start = start.getSuperclass();
        }
        return result;
    }
    
    public static List<Method> getInstanceMethods(Class<?> start, Class<?> stop) {
        List<Method> result = new ArrayList<Method>();
        Method[] ma;
        boolean exit = false;
        // Same walk for methods. A method overridden in several classes appears once per declaring
        // class.
        while (start != null && !exit) {
            exit = start.equals(stop);
            ma = start.getDeclaredMethods();
            for (Method m : ma) {
                if (!Modifier.isPrivate(m.getModifiers()) && !Modifier.isStatic(m.getModifiers())) {
                    result.add(m);
                }
            }
            start = start.getSuperclass();
        }
        return result;
    }

    /**
     * Unchecked exception, thrown by copyFields.
     */
    public static final class ReflectionToolsRuntimeException extends CommonRuntimeException {

        private static final long serialVersionUID = -7111105565185611226L;

        public ReflectionToolsRuntimeException() {
            super();
        }

        public ReflectionToolsRuntimeException(final String msg) {
            super(msg);
        }

        public ReflectionToolsRuntimeException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public ReflectionToolsRuntimeException(final Throwable cause) {
            super(cause);
        }
    }

    /**
     * Checked exception wrapping every lookup and invocation failure of the other methods.
     */
    public static final class ReflectionToolsException extends CommonException {

        private static final long serialVersionUID = -5990368636562265369L;

        public ReflectionToolsException() {
            super();
        }

        public ReflectionToolsException(final String msg) {
            super(msg);
        }

        public ReflectionToolsException(final String message, final Throwable cause) {
            super(message, cause);
        }

        public ReflectionToolsException(final Throwable cause) {
            super(cause);
        }
    }
}
