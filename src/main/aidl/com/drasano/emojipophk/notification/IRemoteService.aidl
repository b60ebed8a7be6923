package com.drasano.emojipophk.notification;

/** The game hands the notification service the quiz now on screen, as JSON ("" for none). */
interface IRemoteService {
	void setQuiz(String json);
}
