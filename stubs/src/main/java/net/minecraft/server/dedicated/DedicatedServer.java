// Stand-in for Minecraft's net.minecraft.server.dedicated.DedicatedServer (the host is not served here).
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

// A server with a console: each line typed on standard input runs as a command with permission 4
// (on the server thread, after the levels tick) and what it answers is printed; a line that ends in
// a Tab prints the command's completions instead.
public class DedicatedServer extends MinecraftServer {
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();

    public DedicatedServer(RegistryAccess registryAccess) {
        super(registryAccess);
    }

    @Override
    protected boolean m_7038_() {
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; m_130010_() && (line = in.readLine()) != null; ) consoleInput.add(line);
            } catch (IOException e) {
                // the console is gone; the server runs on
            }
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        return super.m_7038_();
    }

    @Override
    public void m_5703_(BooleanSupplier haveTime) {
        super.m_5703_(haveTime);
        m_139665_();
    }

    // handleConsoleInputs
    public void m_139665_() {
        for (String line; (line = consoleInput.poll()) != null; ) {
            if (line.endsWith("\t")) {
                String input = line.substring(0, line.length() - 1).stripLeading();
                List<Suggestion> found = m_129892_().m_82094_().getCompletionSuggestions(input, m_129893_()).join().getList();
                m_213846_(Component.m_237113_(String.join(" ", found.stream().map(Suggestion::getText).toList())));
            } else if (!line.isBlank()) m_129892_().m_230957_(m_129893_(), line.trim());
        }
    }
}
