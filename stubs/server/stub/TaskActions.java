/* The replacement server's actions for sign-in and teaching tasks (part of the stub server). */
package stub;

class TaskActions {

	static void register(final StubServer s) {
	}
}
