/* Stand-in platform server (see PlatformServer): the paths of one area. */
package platform;

class PayRoutes {

    static void register(PlatformServer server) {
    }
}
