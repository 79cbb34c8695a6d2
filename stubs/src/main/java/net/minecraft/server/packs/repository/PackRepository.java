// Stand-in for Minecraft's PackRepository: the packs its sources find, and the selected ones in order.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private Map<String, Pack> available = new LinkedHashMap<>();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) {
        this.sources.addAll(List.of(sources));
    }

    public synchronized void addSource(RepositorySource source) {
        sources.add(source);
    }

    /** Scans every source again; selected packs that are gone are dropped. */
    public synchronized void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) {
            source.loadPacks(p -> found.putIfAbsent(p.id(), p));
        }
        available = found;
        setSelected(getSelectedIds());
    }

    public synchronized Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public synchronized Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::id).toList();
    }

    /** Selects the known packs among ids, in that order (a later pack wins), fixed-top packs last. */
    public synchronized void setSelected(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !packs.contains(pack)) {
                packs.add(pack);
            }
        }
        packs.sort(java.util.Comparator.comparing(Pack::fixedTop));
        selected = List.copyOf(packs);
    }

    public synchronized List<Pack> getSelectedPacks() {
        return selected;
    }
}
