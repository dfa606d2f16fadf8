/*
 * Shows the contact screen and, when it is created, fills the local contact database with sample
 * entries while it holds fewer than 13 rows. setUp gets the DAO from the ContactDb instance. It
 * runs the count check and the insert together in one task on the disk executor, off the main
 * thread, so onCreate returns before any database work is done.
 */
package com.ixtavan.ei.contact.ui

import android.os.Bundle

import com.ixtavan.ei.contact.R
import com.ixtavan.ei.contact.data.db.ContactDb
import com.ixtavan.ei.contact.data.vo.Contact
import com.ixtavan.ei.library.AppExecutors
import com.ixtavan.ei.library.base.BaseActivity

class ContactActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.contact_activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        e.a.a.a.d.a_2.c()
            .e(this)
        // setUp returns at once, and the database work finishes later on the disk executor.
        setUp()
    }

    private fun setUp() {
        // seed sample contacts while fewer than 13 are stored
        val dao = ContactDb.getInstance(applicationContext).contactDao()
        AppExecutors.getInstance()
            .diskIO()
            .execute {
                // The count and the insert run one after the other in the same task. With these
                // nine rows stored, the count is 9, still below 13, so later launches reach insert
                // again with ids 1 to 9. What happens then is decided by the DAO's conflict
                // handling.
                if (dao.getCount() < 13) {
                    // Nine contacts with ids 1 to 9, all in the same department. They use three
                    // sets of name and avatar, each repeated three times under new ids.
                    dao.insert(
                        Contact(
                            1,
                            "张三",
                            "https://avatar.example/users/1.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            2,
                            "李四",
                            "https://avatar.example/users/2.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            3,
                            "王五",
                            "https://avatar.example/users/3.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            4,
                            "张三",
                            "https://avatar.example/users/1.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            5,
                            "李四",
                            "https://avatar.example/users/2.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            6,
                            "王五",
                            "https://avatar.example/users/3.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            7,
                            "张三",
                            "https://avatar.example/users/1.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            8,
                            "李四",
                            "https://avatar.example/users/2.jpg",
                            "北京总部-基础技术部"
                        ),
                        Contact(
                            9,
                            "王五",
                            "https://avatar.example/users/3.jpg",
                            "北京总部-基础技术部"
                        )
                    )
                }
            }
    }
}
