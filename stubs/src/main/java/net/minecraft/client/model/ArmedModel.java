// Stand-in for the host's ArmedModel: a model with hands that can hold items.
package net.minecraft.client.model;

public interface ArmedModel {
}
