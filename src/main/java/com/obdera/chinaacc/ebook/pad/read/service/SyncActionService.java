/*
 * Runs as a started service. For each intent that has a non-empty bookId while the network is up,
 * it runs a SyncTask on a new thread. The task uploads the book's unsynced notes, bookmarks and
 * reading records through ListSyncHelper. Unless syncTime is "synctime_read_out", it then pulls
 * reading progress and items through ReadSyncHelper. Callbacks mark items as synced or delete them
 * in ReadRecord and set the done flags that waitForSyncs polls. Progress requests are paged 100
 * items at a time, and the string returned on success is saved as the version for the next
 * request.
 */
package com.obdera.chinaacc.ebook.pad.read.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.chinaacc.ebook.pad.app.entity.PageExtra;
import com.obdera.chinaacc.ebook.pad.read.sync.ListSyncHelper;
import com.obdera.chinaacc.ebook.pad.read.sync.ReadSyncHelper;
import com.obdera.chinaacc.ebook.pad.read.config.ReaderInitializer;
import com.obdera.chinaacc.ebook.pad.read.manager.NoteItem;
import com.obdera.chinaacc.ebook.pad.read.manager.ReadBook;
import com.obdera.chinaacc.ebook.pad.read.manager.ReadRecord;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.UrlUtil;

import java.util.List;

public class SyncActionService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as the system delivers on a sticky restart, starts no sync.
		if (intent != null) {
			String bookId = intent.getStringExtra("bookId");
			String bookName = intent.getStringExtra("bookName");
			String syncTime = intent.getStringExtra("syncTime");

			if (UrlUtil.isNotNull(bookId) && NetworkUtil.isNetworkAvailable(this)) {
				// Each start gets its own task and thread, so concurrent starts share no task
				// state.
				SyncTask syncTask = new SyncTask(bookId, bookName, syncTime);

				new Thread(syncTask).start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class SyncTask implements Runnable {

		private ReadRecord dataManager;
		private String bookId;
		private String bookName;
		private String syncTime;
		private List<NoteItem> noteList;
		private List<NoteItem> bookmarkList;
		private List<NoteItem> recordList;
		private ListSyncHelper noteSyncHelper, bookmarkSyncHelper,
				recordSyncHelper;

		private ReadSyncHelper readSyncHelper;// 同步阅读进度
		/**
		 * The range starts at items 1 to 100 and moves forward by PAGE_SIZE while the server keeps
		 * returning full pages.
		 */
		private final int PAGE_SIZE = 100;
		private int startPage = 1;
		private int endPage = 100;

		/**
		 * Each flag becomes true when its list is null or when its callback has run, whatever the
		 * result.
		 */
		private boolean noteDone, bookmarkDone, recordDone;

		public SyncTask(String bookId, String bookName, String syncTime) {
			this.bookId = bookId;
			this.bookName = bookName;
			this.syncTime = syncTime;
			dataManager = new ReadRecord();
		}

		public void run() {
			// In this mode, only the three uploads start, and the thread returns at once without
			// waiting or syncing progress.
			if (syncTime.equals("synctime_read_out")) {
				startSyncs();
			} else {
				waitForSyncs();
			}
		}

		private void waitForSyncs() {
			startSyncs();
			// Polls once a second until all three callbacks have reported, so progress sync starts
			// only after the uploads finish.
			while (!bookmarkDone || !noteDone || !recordDone) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			syncReadProgress();
		}

		// 开始同步笔记、书签和阅读记录
		private void startSyncs() {
			// 笔记
			noteList = dataManager.getUnsyncedNotes(bookId);// 所有状态为未同步的笔记
			// A null list means there is nothing to upload, so the flag is set right away.
			if (noteList != null) {
				if (NetworkUtil.isNetworkAvailable(SyncActionService.this)) {
					if (noteSyncHelper == null) {
						noteSyncHelper = new ListSyncHelper(
								getApplicationContext(),
								new ListSyncHelper.SyncCallback() {
									@Override
									public void onResult(int result, String errorMessage,
											List<NoteItem> items) {
										// Local data changes only when result is 1 and items came
										// back.
										if (result == 1 && items != null
												&& items.size() > 0) {
											for (NoteItem sharedNote : items) {
												// Notes reported as deleted are removed locally,
												// passing 1; all other notes are stored as synced.
												if (sharedNote.operateType == NoteItem.OPERATE_DELETE) {
													dataManager.deleteNote(sharedNote.chapterId,
															sharedNote.noteId, 1);
												} else {
													// 同步状态置为已同步
													sharedNote.syncState = NoteItem.SYNCED;
													dataManager.updateNote(sharedNote);
												}
											}
										}
										// Set outside the success check, so a failed upload still
										// releases the wait loop.
										noteDone = true;
									}

								}, noteList);
					}
					noteSyncHelper.start();
				}
			} else {
				noteDone = true;
			}
			// 书签
			bookmarkList = dataManager.getUnsyncedItems(bookId, 102);// 所有状态为未同步的书签
			if (bookmarkList != null) {
				if (NetworkUtil.isNetworkAvailable(SyncActionService.this)) {
					if (bookmarkSyncHelper == null) {
						bookmarkSyncHelper = new ListSyncHelper(
								getApplicationContext(),
								new ListSyncHelper.SyncCallback() {
									@Override
									public void onResult(int result, String errorMessage,
											List<NoteItem> items) {
										if (result == 1 && items != null
												&& items.size() > 0) {
											for (NoteItem sharedNote : items) {
												sharedNote.syncState = NoteItem.SYNCED;
												dataManager.updateBookmark(sharedNote);
											}
											// cleanBookmarks runs only after a successful batch
											// has been marked synced.
											dataManager.cleanBookmarks();
										}
										bookmarkDone = true;
									}

								}, bookmarkList);
					}
					bookmarkSyncHelper.start();
				}
			} else {
				bookmarkDone = true;
			}
			// 阅读记录
			recordList = dataManager.getUnsyncedRecords(bookId);
			if (recordList != null) {
				if (NetworkUtil.isNetworkAvailable(SyncActionService.this)) {
					if (recordSyncHelper == null) {
						recordSyncHelper = new ListSyncHelper(
								getApplicationContext(),
								new ListSyncHelper.SyncCallback() {
									@Override
									public void onResult(int result, String errorMessage,
											List<NoteItem> items) {
										if (result == 1 && items != null
												&& items.size() > 0) {
											for (NoteItem sharedNote : items) {
												sharedNote.syncState = NoteItem.SYNCED;
												dataManager.updateRecord(sharedNote);
											}
											// Runs only after a successful batch, as for
											// bookmarks.
											dataManager.cleanRecords();
										}
										recordDone = true;
									}

								}, recordList);
					}
					recordSyncHelper.start();
				}
			} else {
				recordDone = true;
			}
		}

		// 同步阅读进度
		private void syncReadProgress() {
			NoteItem readSchedule = new NoteItem();
			readSchedule.bookId = bookId;
			// The saved version is stored per book and user, under bookId followed by the user id.
			String scheduleVersion = ReaderInitializer.getInstance().getValue(
					bookId + PageExtra.getUserId());
			// With no saved value, the request goes out without a version.
			if (UrlUtil.isNotNull(scheduleVersion)) {
				readSchedule.version = scheduleVersion;
			}
			// The helper is built once per task; later pages reuse it through setRange.
			if (null == readSyncHelper) {
				if (NetworkUtil.isNetworkAvailable(SyncActionService.this)) {
					readSyncHelper = new ReadSyncHelper(
							getApplicationContext(),
							new ReadSyncHelper.SyncCallback() {
								@Override
								public void onResult(int result, String errorMessage,
										List<NoteItem> items) {
									if (result == 1) {
										if (items != null && items.size() > 0) {
											for (NoteItem sharedNote : items) {
												// A position of -1 keeps the percent the server
												// sent; any other position is converted to a local
												// percent.
												if (sharedNote.type == 1) {// 服务器阅读进度换算出来的百分比
													if (sharedNote.position != -1) {
														sharedNote.percent = ReadBook
																.getInstance()
																.getPercent(getApplicationContext(),
																		sharedNote.position,
																		0);
													}
													dataManager
															.saveReadProgress(sharedNote);
												} else if (sharedNote.type == 3
														|| sharedNote.type == 4
														|| sharedNote.type == 2) {
													// 同步状态置为已同步
													sharedNote.syncState = NoteItem.SYNCED;
													sharedNote.bookName = bookName;
													// operateType 2 deletes the item: type 4 by markId,
													// with 1 passed in, and types 2 and 3 by noteId; any
													// other operation saves the item.
													if (sharedNote.operateType == 2) {
														if (sharedNote.type == 4) {
															dataManager
																	.deleteMark(sharedNote.markId,
																			1);
														} else {
															dataManager
																	.deleteItem(sharedNote.noteId);
														}
													} else {
														dataManager
																.saveItem(sharedNote);
													}
												}
											}
											// A full page asks for the next one: 100 items from 1
											// to 100 lead to a request for 101 to 200, and a
											// shorter page ends the paging.
											if (items.size() >= PAGE_SIZE) {
												startPage = endPage + 1;
												endPage = endPage + PAGE_SIZE;
												readSyncHelper.setRange(startPage, endPage);
												readSyncHelper.start();
											}
										}
										// On success, even with no items, the callback's message
										// string is saved and sent back as the version next time.
										ReaderInitializer
												.getInstance()
												.setValue(bookId
														+ PageExtra.getUserId(),
														errorMessage);
									} else {
										// A failure is only logged, and the saved version stays as
										// it was.
										Logger.error("SyncActionService", "同步数据失败,原因："+errorMessage);
									}

								}
							}, readSchedule, startPage, endPage);
					readSyncHelper.start();
				}
			}
		}
	}
}
