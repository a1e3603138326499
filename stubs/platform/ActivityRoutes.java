/* Stand-in platform server (see PlatformServer): the paths of one area. */
package platform;

class ActivityRoutes {

    static void register(PlatformServer server) {
    }
}
