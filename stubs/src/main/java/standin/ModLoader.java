// Stand-in written for running this mod here; not the real game code.
package standin;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

// Loads the mod as Forge does: constructs the @Mod class, registers the @EventBusSubscriber
// classes on their bus, then fires the registry, attribute, renderer and command events.
public final class ModLoader {
    public static final String MOD_PACKAGE = "com.beldeza.tomjerrycursed";
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers = Collections.emptyMap();
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            // Vanilla content registers itself when its holder classes load.
            Class.forName("net.minecraft.world.level.block.Blocks");
            Class.forName("net.minecraft.world.item.Items");
            ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", "zombie"), Zombie.TYPE);
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
            IEventBus modBus = context.getModEventBus();
            List<Class<?>> classes = scan(MOD_PACKAGE);
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                // The host is a client with an integrated server, so client-only subscribers load too.
                if (subscriber != null) (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
            // Only these five registries get a RegisterEvent here, whereas Forge posts one for
            // every registry.
            for (IForgeRegistry<?> registry : List.<IForgeRegistry<?>>of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.SOUND_EVENTS, ForgeRegistries.FEATURES)) {
                modBus.post(new RegisterEvent(registry));
            }
            modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliers()));
            EntityRenderersEvent.RegisterRenderers renderersEvent = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderersEvent);
            renderers = renderersEvent.getRenderers();
            // Commands are registered once, into a single dispatcher kept for the whole run,
            // whereas Forge posts this event each time a server builds its command set.
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    // Every class of the package and its subpackages found on the class path, loaded without running
    // their static initialisers.
    private static List<Class<?>> scan(String pkg) throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader loader = ModLoader.class.getClassLoader();
        String path = pkg.replace('.', '/');
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(path))) {
            if (url.getProtocol().equals("jar")) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream()
                        .map(entry -> entry.getName()).filter(name -> name.startsWith(path + "/") && name.endsWith(".class"))
                        .forEach(name -> names.add(name.substring(0, name.length() - 6).replace('/', '.')));
            } else {
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(file -> file.toString().endsWith(".class")).forEach(file -> {
                        String relative = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        names.add(pkg + "." + relative.substring(0, relative.length() - 6));
                    });
                }
            }
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) classes.add(Class.forName(name, false, loader));
        return classes;
    }
}
