// Stand-in for the host's GameProfile: a player's account id and name.
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();
    private boolean legacy;

    public GameProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id;
        this.name = name;
    }

    public UUID getId() { return id; }

    public String getName() { return name; }

    public PropertyMap getProperties() { return properties; }

    public boolean isComplete() { return id != null && name != null && !name.isBlank(); }

    public boolean isLegacy() { return legacy; }

    @Override
    public boolean equals(Object o) {
        return o instanceof GameProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name);
    }

    @Override
    public int hashCode() { return Objects.hash(id, name); }

    /**
     * Shows only id and name here; authlib's toString also lists the properties and the legacy
     * flag.
     */
    @Override
    public String toString() { return "GameProfile[id=" + id + ", name=" + name + "]"; }
}
