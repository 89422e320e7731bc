package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's PluginClassLoader: loads one plugin, a jar or a classes folder, by its plugin.yml, its own classes first. */
public class PluginClassLoader extends URLClassLoader {
	public final Map<String, Object> description;
	final File dataFolder;
	JavaPlugin plugin;

	public PluginClassLoader(File file, File pluginsFolder) throws IOException {
		super(new URL[] { file.toURI().toURL() }, PluginClassLoader.class.getClassLoader());
		try (InputStream in = findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		dataFolder = new File(pluginsFolder, (String) description.get("name"));
	}

	public JavaPlugin load() throws ReflectiveOperationException {
		return (JavaPlugin) loadClass((String) description.get("main")).newInstance();
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) {
				return loaded;
			}
			try {
				// Bukkit asks the server's loader first; here the plugin's own copy of a class
				// wins.
				return findClass(name);
			} catch (ClassNotFoundException e) {
				return super.loadClass(name, resolve);
			}
		}
	}
}
