/*
 * Stand-in for the FTP server files.example: Apache MINA FtpServer on 127.0.0.1:21, with the user and
 * password that DBHelper names, serving /Data_Bkp/data_base/DRUGSA2Z.zip, a zip of DRUGSA2Z/DRUGIDX.db
 * built from the data set in stubs/data/drugindex.json.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class FileServer {

	static final String USER = "YOUR_FTP_USER";
	static final String PASSWORD = "YOUR_FTP_PASSWORD";

	static void listen(JSONObject data) throws Exception {
		File home = Files.createTempDirectory("files.example").toFile();
		File folder = new File(home, "Data_Bkp/data_base");
		folder.mkdirs();
		File db = new File(home, "DRUGIDX.db");
		buildDatabase(data, db);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "DRUGSA2Z.zip")))) {
			zip.putNextEntry(new ZipEntry("DRUGSA2Z/DRUGIDX.db"));
			Files.copy(db.toPath(), zip);
			zip.closeEntry();
		}
		db.delete();

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getPath());
		userManager.save(user);
		factory.setUserManager(userManager);
		factory.createServer().start();
	}

	/** The tables the app reads: Brands A to Z and NN (digits), DRUGS, Groups and Company; names upper case. */
	static void buildDatabase(JSONObject data, File db) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
				Statement s = c.createStatement()) {
			List<String> tables = new ArrayList<String>(Arrays.asList("BrandsNN", "DRUGS", "Groups", "Company"));
			for (char letter = 'A'; letter <= 'Z'; letter++) {
				tables.add("Brands" + letter);
			}
			for (String table : tables) {
				s.execute("CREATE TABLE " + table + " (CIPL_ID INTEGER PRIMARY KEY, Name TEXT, MajorID TEXT)");
			}
			insert(c, data.getJSONArray("drugs"), "DRUGS");
			insert(c, data.getJSONArray("groups"), "Groups");
			insert(c, data.getJSONArray("companies"), "Company");
			insert(c, data.getJSONArray("brands"), null);
		}
	}

	private static void insert(Connection c, JSONArray rows, String table) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String name = row.getString("Name").toUpperCase();
			String into = table != null ? table
					: "Brands" + (Character.isDigit(name.charAt(0)) ? "NN" : name.substring(0, 1));
			try (PreparedStatement p = c.prepareStatement("INSERT INTO " + into + " VALUES (?, ?, ?)")) {
				p.setInt(1, row.getInt("Id"));
				p.setString(2, name);
				p.setString(3, row.getString("MajorID"));
				p.execute();
			}
		}
	}
}
