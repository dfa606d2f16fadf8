/*
 * Fails when a built, concrete activity of the program has no activity or activity-alias entry in
 * src/main/AndroidManifest.xml. It reads each class file in the class path's directories with ASM
 * and records each class's superclass and whether it is concrete. It then compares those classes
 * with the names the manifest declares and puts the undeclared ones in the assertion message.
 */
package com.ixtavan.ei.host;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

/** A screen the system can't find in the manifest doesn't open on a device: every built screen is declared. */
public class ManifestTest {

    @Test
    public void everyBuiltScreenIsDeclared() throws Exception {
        Map<String, String> superOf = new HashMap<>();
        Set<String> concrete = new HashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            File dir = new File(entry);
            // Only class directories are read, not jars, and test-classes is skipped, so library
            // and test classes need no manifest entry.
            if (!dir.isDirectory() || dir.getName().equals("test-classes")) continue;
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                // Casting the iterator to an Iterable lets a plain for loop walk the stream, so
                // readAllBytes can throw IOException, which a forEach lambda would not allow.
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    ClassReader r = new ClassReader(Files.readAllBytes(p));
                    String name = r.getClassName().replace('/', '.');
                    if (r.getSuperName() != null) superOf.put(name, r.getSuperName().replace('/', '.'));
                    if ((r.getAccess() & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_INTERFACE)) == 0) concrete.add(name);
                }
            }
        }
        Set<String> extended = new HashSet<>(superOf.values());
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()));
        Set<String> declared = new HashSet<>();
        // The pattern takes the android:name of each activity or activity-alias tag. A relative
        // name such as ".main.WelcomeActivity" becomes "com.ixtavan.ei.main.WelcomeActivity".
        Matcher m = Pattern.compile("<activity(?:-alias)?\\s[^>]*?android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) declared.add(m.group(1).startsWith(".") ? "com.ixtavan.ei" + m.group(1) : m.group(1));
        List<String> missing = new ArrayList<>();
        // A class that another read class extends counts as a base, not a screen, and is skipped.
        for (String c : concrete) {
            // the support library's stand-in is a library class, not a screen of the program
            if (c.startsWith("android.") || extended.contains(c) || declared.contains(c) || !isActivity(c, superOf)) continue;
            missing.add(c);
        }
        missing.sort(null);
        assertEquals("screens the manifest doesn't declare", new ArrayList<String>(), missing);
    }

    /**
     * Follows superclass links up to the first ancestor that is not a read class, such as a
     * library activity or java.lang.Object, then checks that ancestor. Loading with initialize
     * false runs no static code, and an ancestor that cannot be loaded means no screen.
     */
    private static boolean isActivity(String name, Map<String, String> superOf) throws Exception {
        while (superOf.containsKey(name)) name = superOf.get(name);
        try {
            return android.app.Activity.class.isAssignableFrom(Class.forName(name, false, ManifestTest.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
