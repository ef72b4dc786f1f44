/*
 * Starts the stand-ins for the app's servers once per JVM: DataServer (HTTP, port 80) and FileServer
 * (FTP, port 21), both on 127.0.0.1 and both reading stubs/data/drugindex.json.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class StandIns {

	public static synchronized void start() throws Exception {
		// Robolectric may load this class in more than one class loader: the flag is the JVM's
		if (System.getProperty("standin.running") != null) {
			return;
		}
		JSONObject data = new JSONObject(new String(
				Files.readAllBytes(Paths.get("stubs/data/drugindex.json")), StandardCharsets.UTF_8));
		new DataServer(data).listen();
		FileServer.listen(data);
		System.setProperty("standin.running", "true");
	}
}
