/*
 * Stand-in for play-services-plus, which no registry here serves: the person that
 * Plus.PeopleApi.getCurrentPerson answers with.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
    String getDisplayName();

    String getId();

    int getGender();

    String getUrl();

    Image getImage();

    interface Image {
        String getUrl();
    }

    final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }
}
