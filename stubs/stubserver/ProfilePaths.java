// Stands in for the app's backend: profiles and user cards: editing, follows, props, medals and affinity.
package stubserver;

final class ProfilePaths {

    private ProfilePaths() {
    }

    static void register(ApiServer server) {
    }
}
