// Stand-in for Bukkit's PluginManager, written for Gambler: not Bukkit's code.
// Loads a plug-in by its plugin.yml, enables and disables it, and hands it its commands and events.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    // Loads a plug-in's own classes from its jar or classes folder before its parent's
    public static class PluginClassLoader extends URLClassLoader {

        public final Map<String, Object> description;
        public final String name;
        public final File dataFolder;

        PluginClassLoader(File file, File pluginsFolder) throws IOException {
            super(new URL[] {file.toURI().toURL()}, PluginManager.class.getClassLoader());
            try (InputStream in = findResource("plugin.yml").openStream()) {
                description = new Yaml().load(in);
            }
            name = (String) description.get("name");
            dataFolder = new File(pluginsFolder, name);
        }

        @Override
        protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(className)) {
                Class<?> loaded = findLoadedClass(className);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    return findClass(className);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(className, resolve);
                }
            }
        }
    }

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final File pluginsFolder;
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file, pluginsFolder);
        Class<?> main = loader.loadClass((String) loader.description.get("main"));
        JavaPlugin plugin = (JavaPlugin) main.getConstructor().newInstance();
        ((Map<String, Object>) loader.description.get("commands")).keySet().forEach(name -> commands.put(name.toLowerCase(), plugin));
        System.out.println("Enabling " + plugin.getName() + " v" + loader.description.get("version"));
        // Enables the plug-in as part of loading, unlike Bukkit, whose loadPlugin only loads it
        // and leaves enabling to enablePlugin.
        plugin.setEnabled(true);
        return plugin;
    }

    public void disablePlugin(JavaPlugin plugin) {
        // Only clears the enabled flag, where Bukkit also unregisters the plug-in's listeners and
        // cancels its tasks; here its handlers stay listed and callEvent skips them.
        plugin.setEnabled(false);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Accepts any one-parameter method, without Bukkit's check that the parameter type is
            // an Event.
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, handler.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    // Hands the event to each enabled plug-in's handlers that take it; a handler's fault is printed
    public void callEvent(Object event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (handler.plugin.isEnabled() && handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    System.out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName());
                    e.printStackTrace();
                }
            }
        }
    }

    // Runs a command of the enabled plug-in that declares it; a fault is printed
    public boolean command(CommandSender sender, String label, String[] args) {
        JavaPlugin plugin = commands.get(label.toLowerCase());
        if (plugin == null || !plugin.isEnabled()) {
            System.out.println("Unknown command: " + label);
            return false;
        }
        try {
            return plugin.onCommand(sender, new Command(label), label, args);
        } catch (RuntimeException e) {
            System.out.println("Error in /" + label + " of " + plugin.getName());
            e.printStackTrace();
            return false;
        }
    }
}
