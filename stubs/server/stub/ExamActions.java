/* The replacement server's actions for exams, homework and questions (part of the stub server). */
package stub;

class ExamActions {

	static void register(final StubServer s) {
	}
}
