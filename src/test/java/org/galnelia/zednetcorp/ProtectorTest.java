package org.galnelia.zednetcorp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

class ProtectorTest
{
	/**
	 * JUnit gives each test its own empty folder, so data files never carry over between tests; it
	 * serves as the server root.
	 */
	@TempDir
	File dir;

	private File data(String name)
	{
		return new File(dir, "plugins/Protector/" + name);
	}

	private void write(String name, String text) throws Exception
	{
		// Files.writeString does not create parent folders, so the data folder must exist before a
		// file is written ahead of the first run.
		data("").mkdirs();
		Files.writeString(data(name).toPath(), text);
	}

	private void config(String key) throws Exception
	{
		// Copies the shipped config.yml with one option switched on: config("names") turns "names:
		// false" into "names: true". If the key appears in another form, nothing changes and the
		// test runs with the option off. The path is relative, so tests must run from the project
		// root.
		write("config.yml", Files.readString(Path.of("src/main/resources/config.yml")).replace(key + ": false", key + ": true"));
	}

	// Starts the stand-in server with the plug-in in its plugins folder, types the lines and gives back what it printed.
	private String run(String... lines) throws Exception
	{
		data("").mkdirs();
		// Needs a finished build: the server reads plugin.yml from this jar to find the main
		// class, so plugin.yml must be in target/classes.
		Path classes = Path.of("target/classes");
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "plugins/Protector.jar")));
			Stream<Path> files = Files.walk(classes))
		{
			// The cast makes the stream's iterator usable in a for-each loop; folders get no
			// entries of their own.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
			{
				// Jar entry names need forward slashes, so Windows separators are replaced.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, jar);
			}
		}
		// The server reads commands from System.in and prints to System.out, so both are swapped
		// and the originals are kept for the finally block.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The last line needs no newline, because readLine also returns a final unterminated line.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Returns after stop or the end of input, once every plug-in's onDisable has run, so
			// files saved on disable can be read right away.
			ConsoleServer.main(new String[] {dir.getPath()});
		}
		finally
		{
			// Restored even when the server throws, so later tests print to the real console.
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString();
	}

	private static List<String> lines(String printed, String start)
	{
		// Picks lines by prefix: "alice op=" keeps one line per list command while alice is
		// online.
		return Arrays.stream(printed.split("\n")).filter(line -> line.startsWith(start)).collect(Collectors.toList());
	}

	@Test
	void enableWritesTheFilesAndStopSavesThePlayers() throws Exception
	{
		String printed = run("join alice 127.0.0.2", "join bob 127.0.0.3", "quit bob", "list", "stop");
		assertTrue(printed.contains("[alice] Welcome to the server !\n[bob] Welcome to the server !\n"));
		assertTrue(printed.contains("[alice] bob disconnected !"));
		// Only alice is listed, because quit removed bob from the server's players; a new player
		// starts at 0,64,0, printed as doubles.
		assertEquals(List.of("alice op=false at 0.0,64.0,0.0"), lines(printed, "alice op=").subList(0, 1));
		assertTrue(lines(printed, "bob op=").isEmpty());
		for (String name : List.of("config.yml", "messages.yml", "ip.yml"))
		{
			assertTrue(data(name).exists(), name);
		}
		// Read after stop, so it holds what the plug-in wrote before being disabled, including
		// bob, who had already quit.
		String players = Files.readString(data("players.yml").toPath());
		assertTrue(players.contains("alice:\n") && players.contains("bob:\n") && players.contains("lastKnownIp: 127.0.0.3"), players);
	}

	@Test
	void adaptUpdatesConfigsFrom430AndLeavesOlderOnes() throws Exception
	{
		// Version 430 is expected to become 451 with names reset to false, while Version 300 below
		// must stay as written.
		write("config.yml", "Version: 430\nrestrictions:\n  names: true\n");
		run("stop");
		String config = Files.readString(data("config.yml").toPath());
		assertTrue(config.contains("Version: 451") && config.contains("names: false"), config);
		write("config.yml", "Version: 300\nrestrictions:\n  names: true\n");
		run("stop");
		config = Files.readString(data("config.yml").toPath());
		assertTrue(config.contains("Version: 300") && config.contains("names: true"), config);
	}

	@Test
	void chuncksKnowTheBlocksThatCanBeUsed()
	{
		assertEquals("THIS FENCE GATE", new Chuncks().translator("FENCE_GATE"));
		assertEquals("", new Chuncks().translator("STONE"));
		assertTrue(new Chuncks().objects("CHEST"));
		assertFalse(new Chuncks().objects("STONE"));
	}

	@Test
	void opIsKeptAcrossJoinsUntilTakenAway() throws Exception
	{
		String printed = run("join alice 127.0.0.2", "op alice true", "list", "quit alice", "join alice 127.0.0.2", "list",
				"op alice 0", "quit alice", "join alice 127.0.0.2", "list", "op alice maybe", "op carol true", "stop");
		assertEquals(List.of("alice op=true", "alice op=true", "alice op=false"),
				lines(printed, "alice op=").stream().map(line -> line.split(" at ")[0]).collect(Collectors.toList()));
		assertTrue(printed.contains("[console] Error : the correct usage is '/op <player> <true|false>' !\n"
				+ "[console] This player is not online or not registered !\n"));
		assertTrue(Files.readString(data("players.yml").toPath()).contains("op: false"));
	}

	@Test
	void toDeliversAPrivateMessage() throws Exception
	{
		// cmd lines go through the player's command event, while "to bob hi" has no action word,
		// so it runs as the console and is refused.
		String printed = run("join alice 127.0.0.2", "join bob 127.0.0.3", "cmd alice /to bob hi there", "cmd alice /to carol hi",
				"cmd alice /to bob", "to bob hi", "stop");
		assertTrue(printed.contains("[bob] alice wrote : hi there\n[alice] This player is not online !\n"
				+ "[alice] Error : the correct usage is '/to <player> <message>' !\n[console] This command can only be used by a player !\n"));
	}

	@Test
	void nameRestrictionKicksUnallowedNamesOnlyWhenOn() throws Exception
	{
		config("names");
		// A kick removes the player from the server, so list shows only good_name-1.
		String printed = run("join bad!name 127.0.0.2", "join good_name-1 127.0.0.3", "list", "stop");
		assertTrue(printed.contains("[console] bad!name has been kicked : Your name contains unallowed characters , please use only a-z , A-Z , 0-9 !"));
		assertTrue(printed.contains("[good_name-1] Welcome to the server !\ngood_name-1 op=false"));
		assertTrue(lines(printed, "bad!name op=").isEmpty());
		// The next run starts from the shipped defaults, where names is false.
		data("config.yml").delete();
		printed = run("join bad!name 127.0.0.2", "join good_name-1 127.0.0.3", "list", "stop");
		assertEquals(1, lines(printed, "bad!name op=").size());
		assertFalse(printed.contains("kicked"));
	}

	@Test
	void ipCheckLetsInOnlyTheListedAddress() throws Exception
	{
		config("forceIPcheck");
		write("players.yml", "players:\n  alice:\n    ip: 127.0.0.1\n  dave:\n    ip: None\n");
		String printed = run("join alice 127.0.0.1", "list", "quit alice", "join alice 127.0.0.2", "join dave 127.0.0.1", "join erin 127.0.0.1", "list", "stop");
		assertEquals(List.of("alice op=false at 0.0,64.0,0.0"), lines(printed, "alice op="));
		assertTrue(printed.contains("[console] alice has been kicked : You are not allowed to join from this address !"));
		assertTrue(printed.contains("ALERT: alice logged in with ip: 127.0.0.2\nBut ip: 127.0.0.1 was expected."));
		assertTrue(printed.contains("ALERT: dave tried to log in, but is not allowed."));
		assertTrue(printed.contains("ALERT: erin tried to log in, but is not allowed."));
		assertTrue(lines(printed, "dave op=").isEmpty() && lines(printed, "erin op=").isEmpty());
	}

	@Test
	void singlePasswordLocksPlayersUntilTheyLogIn() throws Exception
	{
		config("forceSinglePasswordCheck");
		String printed = run("join alice 127.0.0.2", "cmd alice /to bob hi", "move alice 5 64 5", "list", "break alice", "place alice",
				"interact alice", "cmd alice /login", "cmd alice /login wrong", "join bob 127.0.0.3", "join alice 127.0.0.2",
				"cmd alice /login changeme", "move alice 5 64 5", "list", "break alice", "place alice", "interact alice",
				"cmd alice /login changeme", "quit alice", "join alice 127.0.0.2", "break alice", "cmd alice /login changeme", "stop");
		// The move to 5,64,5 must be undone before login, since list still shows alice at 0,64,0.
		assertTrue(printed.startsWith("[alice] Welcome to the server !\n[alice] Welcome alice ! Login with /login <password>\n"
				+ "[alice] You're allowed only to use /login command !\nalice op=false at 0.0,64.0,0.0\n"
				+ "[alice] YOU ARE NOT PERMITTED TO DESTROY\nalice break: cancelled\n[alice] YOU ARE NOT PERMITTED TO BUILD\nalice place: cancelled\n"
				+ "[alice] YOU ARE NOT PERMITTED TO INTERACT WITH OBJECTS\nalice interact: cancelled\n"
				+ "[alice] Error : the correct usage is '/login <password>' !\n[console] alice has been kicked : Wrong password !\n"), printed);
		assertTrue(printed.contains("[console] alice disconnected !\n"));
		// bob is listed first because the kick removed alice from the server's ordered map and her
		// rejoin put her at the end; after login, the move sticks.
		assertTrue(printed.contains("[alice] Welcome back to the server alice\nbob op=false at 0.0,64.0,0.0\nalice op=false at 5.0,64.0,5.0\nalice break: done\nalice place: done\n"
				+ "alice interact: done\n[alice] You are already logged in !\n"));
		String locked = "[alice] Welcome alice ! Login with /login <password>\n[alice] YOU ARE NOT PERMITTED TO DESTROY\nalice break: cancelled\n";
		assertTrue(printed.endsWith(locked + "[alice] Welcome back to the server alice\n"));
		// A fresh server on the same data folder must lock alice again, so being logged in does
		// not survive a restart.
		assertTrue(run("join alice 127.0.0.2", "break alice", "stop").endsWith(locked));
		data("config.yml").delete();
		// Without config.yml the defaults apply: /login is refused, and "login x" from the console
		// is refused because it has no player.
		printed = run("join alice 127.0.0.2", "cmd alice /login x", "login x", "stop");
		assertTrue(printed.endsWith("[alice] You are not permitted to use this command !\n[console] This command can only be used by a player !\n"));
	}
}
