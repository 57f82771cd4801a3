package com.pz.life.android

import android.app.Notification
import android.app.Person
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat

@RequiresApi(Build.VERSION_CODES.P)
fun toAndroidPerson(person: androidx.core.app.Person, context: Context):
		android.app.Person {
	// Copies key, name, icon and importance; toIcon runs only when an icon is set, so a person
	// without one keeps a null icon.
	return Person.Builder()
			.setKey(person.key)
			.setName(person.name)
			.setIcon(person.icon?.toIcon(context))
			.setImportant(person.isImportant)
			.build()
}

@RequiresApi(Build.VERSION_CODES.P)
fun Notification.MessagingStyle.Message.toCompatMessage(context: Context):
		NotificationCompat.MessagingStyle.Message {
	// A message with no sender person gets a null sender in the compat message.
	val person = senderPerson?.toCompatPerson(context)
	
	return NotificationCompat.MessagingStyle.Message(text, timestamp, person)
}

@RequiresApi(Build.VERSION_CODES.P)
private fun android.app.Person.toCompatPerson(context: Context):
		androidx.core.app.Person {
	return androidx.core.app.Person.Builder().setKey(key)
			.setName(name)
			.setIcon(icon?.let { IconCompat.createFromIcon(context, it) })
			.setImportant(isImportant)
			.build()
}
