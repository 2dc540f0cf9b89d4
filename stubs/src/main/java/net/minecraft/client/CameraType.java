// Stand-in for Minecraft 1.21.1 (host, not rebuilt): first or third person.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    /**
     * Lacks the game's THIRD_PERSON_FRONT.
     */
    THIRD_PERSON_BACK;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
