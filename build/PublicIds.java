/*
 * Reads R.java into an ordered map from "type/name" to its 0x7f id, then walks the resource
 * directory and lists every resource it defines. It writes a public.xml entry for each R.java id
 * that is also defined there. Entries of type id skip that check: they go to public.xml and are
 * also declared in ids.xml. Both files are rewritten on every run.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes values/public.xml (and values/ids.xml) into a copy of the resources so that
 * aapt gives every resource the project ships the id that the committed R.java holds.
 * Usage: java PublicIds.java R.java resDir
 */
public class PublicIds {
	public static void main(String[] args) throws IOException {
		Map<String, String> ids = new LinkedHashMap<>(); // "type/name" -> 0x7f...
		String type = null;
		Pattern cls = Pattern.compile("public static final class (\\w+)");
		// Only 8-digit hex ids that start with 0x7f match, so fields such as styleable indexes (=
		// 0;) and int[] arrays are skipped.
		Pattern val = Pattern.compile("public static final int (\\w+) = (0x7f[0-9a-fA-F]{6});");
		for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
			Matcher c = cls.matcher(line);
			// A class line sets the type for the field lines after it; a field before any class
			// line gets a key starting with "null/".
			if (c.find()) type = c.group(1);
			Matcher v = val.matcher(line);
			// The LinkedHashMap keeps R.java order; a repeated key keeps its first position but
			// takes the later id.
			if (v.find()) ids.put(type + "/" + v.group(1), v.group(2));
		}
		Path res = Path.of(args[1]);
		List<String> shipped = new ArrayList<>();
		// The tag must be followed by whitespace and then name as its first attribute; other value
		// tags such as item or plurals are not listed.
		Pattern valueRes = Pattern.compile("<(string|color|dimen|style|attr|string-array|integer|bool)\\s+name=\"([\\w.]+)\"");
		try (Stream<Path> files = Files.walk(res)) {
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Qualifiers are dropped: drawable-hdpi becomes drawable and values-zh becomes
				// values.
				String dir = f.getParent().getFileName().toString().split("-")[0];
				String file = f.getFileName().toString();
				if (dir.equals("values")) {
					Matcher m = valueRes.matcher(Files.readString(f, StandardCharsets.UTF_8));
					while (m.find()) {
						String t = m.group(1).equals("string-array") ? "array" : m.group(1);
						// Dots become underscores as in R.java, so style Theme.App is listed as
						// style/Theme_App.
						shipped.add(t + "/" + m.group(2).replace('.', '_'));
					}
				} else {
					// The name ends at the first dot, so icon.9.png in drawable-hdpi is listed as
					// drawable/icon.
					shipped.add(dir + "/" + file.substring(0, file.indexOf('.')));
				}
			}
		}
		StringBuilder publicXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, String> e : ids.entrySet()) {
			String[] typeAndName = e.getKey().split("/");
			if (typeAndName[0].equals("id")) {
				idsXml.append("    <item type=\"id\" name=\"").append(typeAndName[1]).append("\"/>\n");
			} else if (!shipped.contains(e.getKey())) {
				continue;
			}
			publicXml.append("    <public type=\"").append(typeAndName[0]).append("\" name=\"").append(typeAndName[1])
					.append("\" id=\"").append(e.getValue()).append("\"/>\n");
		}
		Files.writeString(res.resolve("values/public.xml"), publicXml + "</resources>\n");
		Files.writeString(res.resolve("values/ids.xml"), idsXml + "</resources>\n");
	}
}
