/*
 * Prepares what the Java build needs from Android. The aar dependencies are unpacked, and their
 * jar classes are copied into the class directories. Each C file under stubs/native is compiled,
 * and aapt then generates R sources and a resource package. main sets base and target first, and
 * every other method resolves its paths against them. ownClasses is computed once and passed to
 * both unpack calls, and only the directories unpacked from the main aars are passed on to
 * runAapt.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (generate-sources): unpacks the aar dependencies listed by maven-dependency-plugin,
 * copies their classes into target/classes (test aars into target/test-classes), builds the JNI
 * stand-in of stubs/native, and runs Debian's aapt to make R and the resources Robolectric loads.
 * Usage: java build/PrepareAndroid.java BASEDIR JAVA_HOME
 */
public class PrepareAndroid {
    /**
     * Set once by main before any other method runs: base is the project root made absolute, and
     * target is its target directory.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Set<String> own = ownClasses();
        List<Path> mainAars = unpack("aars-main.txt", target.resolve("classes"), own);
        // The directories returned for test aars are dropped, so test aars add classes but no
        // resources to aapt.
        unpack("aars-test.txt", target.resolve("test-classes"), own);
        // args[1] is the JDK home, used only for the JNI header paths.
        buildNative(args[1]);
        runAapt(mainAars);
    }

    /** Class-file paths (without .class) of every class whose source the project holds. */
    static Set<String> ownClasses() throws IOException {
        Set<String> own = new HashSet<>();
        for (String root : new String[]{"src/main/java", "stubs/java"}) {
            Path dir = base.resolve(root);
            // A missing source root adds nothing.
            if (!Files.isDirectory(dir)) continue;
            try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
                files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                    String rel = dir.relativize(p).toString().replace(File.separatorChar, '/');
                    // Cuts the five characters of ".java", so stubs/java/android/os/Foo.java
                    // becomes android/os/Foo, the form unzip compares class entry names against.
                    own.add(rel.substring(0, rel.length() - 5));
                });
            }
        }
        return own;
    }

    static List<Path> unpack(String listFile, Path classesDir, Set<String> own) throws IOException {
        List<Path> dirs = new ArrayList<>();
        Path list = target.resolve(listFile);
        if (!Files.exists(list)) return dirs;
        String text = new String(Files.readAllBytes(list)).trim();
        if (text.isEmpty()) return dirs;
        int n = 0;
        for (String aar : text.split(File.pathSeparator)) {
            String name = Paths.get(aar).getFileName().toString().replace(".aar", "");
            // The running index keeps two aars with the same file name apart, so the first entry
            // …/foo.aar of aars-main.txt lands in target/aars/aars-main/0-foo.
            Path dir = target.resolve("aars").resolve(listFile.replace(".txt", "")).resolve((n++) + "-" + name);
            // The marker is written only after a complete unzip, so an interrupted unpack is
            // redone on the next run while a finished one is reused; the class copy below runs
            // every time.
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(new FileInputStream(aar), dir, null, null);
                Files.write(dir.resolve(".done"), new byte[0]);
            }
            dirs.add(dir);
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path jar : libs) jars.add(jar);
                }
            }
            // A classes.jar that is absent is skipped, and a later jar overwrites a same-named
            // class file written by an earlier one.
            for (Path jar : jars) {
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), classesDir, own, ".class");
            }
        }
        return dirs;
    }

    /** Unzips a stream; with a suffix only those entries, skipping the project's own classes. */
    static void unzip(InputStream in, Path dir, Set<String> own, String suffix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                String name = e.getName();
                // Directory entries need no copy because createDirectories makes each parent, and
                // names containing ".." are not written.
                if (e.isDirectory() || name.contains("..")) continue;
                if (suffix != null) {
                    if (!name.endsWith(suffix) || name.startsWith("META-INF/")) continue;
                    String cls = name.substring(0, name.length() - suffix.length());
                    // Inner classes are matched by their outer class, so android/os/Foo$Bar.class
                    // is checked as android/os/Foo.
                    int inner = cls.indexOf('$');
                    if (own.contains(inner < 0 ? cls : cls.substring(0, inner))) continue;
                }
                Path out = dir.resolve(name);
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because the ZipInputStream reports end of stream
                // at each entry's end; an existing file is replaced.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void buildNative(String javaHome) throws Exception {
        Path dir = base.resolve("stubs/native");
        if (!Files.isDirectory(dir)) return;
        Path out = target.resolve("native");
        Files.createDirectories(out);
        try (DirectoryStream<Path> sources = Files.newDirectoryStream(dir, "*.c")) {
            for (Path c : sources) {
                // foo.c becomes libfoo.so, the file name System.loadLibrary("foo") looks for on
                // Linux.
                String lib = "lib" + c.getFileName().toString().replace(".c", ".so");
                run(Arrays.asList("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include",
                        "-I" + javaHome + "/include/linux", c.toString(), "-o", out.resolve(lib).toString()));
            }
        }
    }

    static void runAapt(List<Path> aars) throws Exception {
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // -f overwrites earlier output, -m puts the R sources into package directories under -J,
        // and --auto-add-overlay lets the later -S directories add resources the earlier ones
        // lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        Set<String> packages = new LinkedHashSet<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            if (Files.isDirectory(aar.resolve("res"))) {
                cmd.add("-S");
                cmd.add(aar.resolve("res").toString());
            }
            Path rtxt = aar.resolve("R.txt");
            // Only aars with a non-empty R.txt get an R class of their own, and their package is
            // read from the manifest's package attribute. The LinkedHashSet drops repeated
            // packages and keeps list order.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = pkg.matcher(new String(Files.readAllBytes(aar.resolve("AndroidManifest.xml"))));
                if (m.find()) packages.add(m.group(1));
            }
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt takes the packages joined by colons and writes an R class for each one besides
            // the app's.
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        run(cmd);
    }

    static void run(List<String> cmd) throws Exception {
        // The tool's output goes straight to this process's console. Any nonzero exit stops the
        // build with the full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}
