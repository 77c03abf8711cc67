import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Turns an androidx AAR back into its support-library form (androidx.* -> android.support.*), using
 * Jetifier's own default type and package maps read backwards. Usage: Dejetify in.aar outDir [in.aar outDir]...
 * Writes each outDir/classes.jar, outDir/res/ and outDir/AndroidManifest.xml.
 */
public class Dejetify {
  public static void main(String[] args) throws Exception {
    // The default config is written back to JSON text so that its map and packageMap sections can
    // be read with Gson.
    JsonObject cfg = new JsonParser().parse(ConfigParser.INSTANCE.writeToString(ConfigParser.INSTANCE.loadDefaultConfig())).getAsJsonObject();
    Map<String, String> types = new HashMap<>();
    // Each entry is stored value-to-key, so lookups go from the androidx name to the support name,
    // both as slash-separated internal names. If two support names map to the same androidx name,
    // the entry read last wins.
    for (Map.Entry<String, JsonElement> e : cfg.getAsJsonObject("map").getAsJsonObject("types").entrySet())
      types.put(e.getValue().getAsString(), e.getKey());
    Map<String, String> pkgs = new HashMap<>();
    // Packages are kept in dotted form because they are compared with the manifest's package
    // attribute, not with internal class names.
    for (JsonElement e : cfg.getAsJsonArray("packageMap"))
      pkgs.put(e.getAsJsonObject().get("to").getAsString().replace('/', '.'), e.getAsJsonObject().get("from").getAsString().replace('/', '.'));
    Set<String> unmapped = new TreeSet<>();
    Remapper remapper = new Remapper() {
      // Only the outer class is looked up, and a nested suffix is carried over, so
      // androidx/x/Outer$Inner becomes the mapped Outer plus $Inner. A name with no '$', or one
      // that starts with '$', is looked up whole. Unmapped androidx names are recorded and
      // returned unchanged, so the run can finish and report them all at once.
      @Override public String map(String name) {
        int i = name.indexOf('$');
        String outer = i > 0 ? name.substring(0, i) : name, rest = i > 0 ? name.substring(i) : "";
        String m = types.get(outer);
        if (m != null) return m + rest;
        if (outer.startsWith("androidx/")) unmapped.add(outer);
        return name;
      }
    };
    // The greedy prefix backs off to the last segment that starts with an uppercase letter. For
    // example, androidx.a.B.c matches androidx.a.B, and androidx.a.Outer.Inner matches whole,
    // which has no slash-form entry and so stays unchanged. Names left unmapped in XML are not
    // recorded.
    Pattern xmlClass = Pattern.compile("androidx\\.[A-Za-z0-9_.]*[A-Z][A-Za-z0-9_]*");
    // A trailing argument with no partner is ignored.
    for (int a = 0; a + 1 < args.length; a += 2) {
      Path out = Paths.get(args[a + 1]);
      Files.createDirectories(out);
      try (ZipFile aar = new ZipFile(args[a])) {
        for (ZipEntry e : Collections.list(aar.entries())) {
          // Directories are created from each file's own path, so directory entries are not
          // needed.
          if (e.isDirectory()) continue;
          byte[] b = aar.getInputStream(e).readAllBytes();
          String n = e.getName();
          if (n.equals("classes.jar")) {
            b = remapJar(b, remapper);
          } else if (n.equals("AndroidManifest.xml")) {
            String s = new String(b, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(s);
            // Only the first package attribute is looked at, and it changes only when it is a key
            // of the inverted map. replace then rewrites every copy of that exact attribute text.
            if (m.find() && pkgs.containsKey(m.group(1))) s = s.replace(m.group(0), "package=\"" + pkgs.get(m.group(1)) + "\"");
            b = s.getBytes(StandardCharsets.UTF_8);
          } else if (n.startsWith("res/") && n.endsWith(".xml")) {
            String s = new String(b, StandardCharsets.UTF_8);
            Matcher m = xmlClass.matcher(s);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
              String mapped = types.get(m.group().replace('.', '/'));
              // quoteReplacement stops a '$' in a mapped nested name from being read as a group
              // reference.
              m.appendReplacement(sb, Matcher.quoteReplacement(mapped == null ? m.group() : mapped.replace('/', '.')));
            }
            m.appendTail(sb);
            b = sb.toString().getBytes(StandardCharsets.UTF_8);
          } else if (!n.startsWith("res/")) {
            continue;
          }
          Path p = out.resolve(n);
          Files.createDirectories(p.getParent());
          Files.write(p, b);
        }
      }
    }
    // This runs after every file is written, so the output stays on disk even when it throws.
    if (!unmapped.isEmpty()) throw new IllegalStateException("androidx types with no support-library name: " + unmapped);
  }

  /**
   * Rebuilds a jar in memory. Each class is rewritten through the remapper and stored under its
   * remapped name, META-INF entries are dropped, and other files are copied unchanged.
   */
  static byte[] remapJar(byte[] jar, Remapper r) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar)); ZipOutputStream out = new ZipOutputStream(bos)) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory()) continue;
        byte[] b = in.readAllBytes();
        String n = e.getName();
        if (n.endsWith(".class")) {
          ClassWriter cw = new ClassWriter(0);
          new ClassReader(b).accept(new ClassRemapper(cw, r), 0);
          b = cw.toByteArray();
          // Stripping ".class" leaves the internal name, for example androidx/a/B$C.class becomes
          // androidx/a/B$C, so the same map call gives a path that matches the class's new name.
          n = r.map(n.substring(0, n.length() - 6)) + ".class";
        } else if (n.startsWith("META-INF/")) {
          continue;
        }
        out.putNextEntry(new ZipEntry(n));
        out.write(b);
        out.closeEntry();
      }
    }
    // bos is read only after try-with-resources has closed the ZipOutputStream, which writes the
    // archive's central directory. Reading it earlier would give an incomplete archive.
    return bos.toByteArray();
  }
}
