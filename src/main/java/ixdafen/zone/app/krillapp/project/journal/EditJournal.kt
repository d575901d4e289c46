/*
 * Compose UI for journal nodes: a chip and a row that summarize a journal's name, description and
 * entry count, and an editor for its metadata and entries. The editor keeps a remembered copy of
 * the JournalMetaData. Every edit replaces that copy with a new one, and an effect keyed on it
 * writes the updated node back through ClientNodeManager. Entry cards switch between a read view
 * and an inline edit form, and show photos in a two-column grid. Times are shown in UTC through a
 * hand-written epoch-to-calendar conversion.
 */
package ixdafen.zone.app.krillapp.project.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextDecoration

import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest

import kotlin.time.Clock
import kotlin.uuid.Uuid

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.app.NodeChipScaffold
import ixdafen.zone.app.getIcon
import ixdafen.zone.app.krillapp.datapoint.graph.DateTimeComponents
import ixdafen.zone.shared.krillapp.project.journal.JournalEntry
import ixdafen.zone.shared.krillapp.project.journal.JournalMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.manager.ClientNodeManager

import org.koin.compose.koinInject

@Composable
fun JournalChip(node: Node) {
    // The safe cast returns early, so a node whose meta is not JournalMetaData renders nothing at
    // all.
    val journalMeta = node.meta as? JournalMetaData ?: return

    NodeChipScaffold(node.type, false) {
        Column{
            Text(
                text = journalMeta.name,
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline
            )
            // The description line is emitted only when the text is non-empty, so blank
            // descriptions take no vertical space.
            if (journalMeta.description.isNotEmpty()){
                Text(
                    text = journalMeta.description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The count is hidden at zero, so a fresh journal shows only its name.
            if (journalMeta.entries.size > 0){
                Text(
                    text = "${journalMeta.entries.size} entries",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
fun JournalRow(id: String) {
    // Unlike JournalChip, this takes only an id and resolves the node through the injected
    // manager; if the manager reports the node unavailable, nothing is emitted.
    val nodeManager = koinInject<ClientNodeManager>()
    if (nodeManager.nodeAvailable(id)) {
        // The node's value is read through the manager's state holder on each composition rather
        // than passed in by the caller.
        val node = nodeManager.readNodeState(id)
        val journalMeta = node.value.meta as? JournalMetaData ?: return
        Row(verticalAlignment = Alignment.CenterVertically) {
            // getIcon() returns a composable function that is invoked immediately to draw the
            // node's icon before the text column.
            node.value.getIcon()()
            Column{
                Text(
                    text = journalMeta.name,
                    color = MaterialTheme.colorScheme.primary,
                    textDecoration = TextDecoration.Underline
                )
                if (journalMeta.description.isNotEmpty()){
                    Text(
                        text = journalMeta.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                if (journalMeta.entries.size > 0){
                    Text(
                        text = "${journalMeta.entries.size} entries",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
fun EditJournal(node: Node) {
    // Public entry point that delegates straight to the private content composable.
    EditJournalContent(node)
}

@Composable
private fun EditJournalContent(node: Node) {
    val nodeManager = koinInject<ClientNodeManager>()
    // A non-journal node returns here, before any state is remembered.
    val journalMeta = node.meta as? JournalMetaData ?: return

    // remember has no key, so the initial meta is captured once; a later recomposition with a
    // different node argument does not reset the local copy.
    var meta by remember { mutableStateOf(journalMeta) }
    var newEntryText by remember { mutableStateOf("") }
    // Null means no entry is in edit mode; holding a single id means at most one entry can be
    // edited at a time.
    var editingEntryId by remember { mutableStateOf<String?>(null) }
    // The draft text is kept apart from the entry's content, so Cancel can drop it without
    // touching meta.
    var editingEntryText by remember { mutableStateOf("") }

    // Runs on first composition and again on every new meta value, cancelling the previous run. It
    // copies the manager's current node and swaps in only meta, so the node's other fields come
    // from the manager, not from the parameter. Nothing is written if the node is unavailable.
    LaunchedEffect(meta) {
        if (nodeManager.nodeAvailable(node.id)) {
            val currentNode = nodeManager.readNodeState(node.id)
            nodeManager.edited(currentNode.value.copy(meta = meta))
        }
    }

    LaunchedEffect(Unit) {
        // Set created date if new
        val now = Clock.System.now().toEpochMilliseconds()
        // A createdAt of 0 is treated as unset; stamping both fields with now changes meta, which
        // relaunches the save effect above.
        if (meta.createdAt == 0L) {
            meta = meta.copy(createdAt = now, updatedAt = now)
        }
    }

    // In both text fields below, each keystroke replaces meta with a copy carrying a fresh
    // updatedAt, so every keystroke triggers another edited call.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
    ) {
        // Header: Name and Description
        OutlinedTextField(
            value = meta.name,
            onValueChange = {
                meta = meta.copy(name = it, updatedAt = Clock.System.now().toEpochMilliseconds())
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Journal Name") },
            placeholder = { Text("Enter journal name") }
        )

        OutlinedTextField(
            value = meta.description,
            onValueChange = {
                meta = meta.copy(description = it, updatedAt = Clock.System.now().toEpochMilliseconds())
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Description") },
            placeholder = { Text("Enter description") },
            minLines = 2
        )

        HorizontalDivider()

        // Add new entry section
        Text("Add New Entry", style = MaterialTheme.typography.titleMedium)

        // The new-entry draft lives outside meta, so typing here does not trigger a save until the
        // entry is added.
        OutlinedTextField(
            value = newEntryText,
            onValueChange = { newEntryText = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Entry") },
            placeholder = { Text("Write your journal entry...") },
            minLines = 3
        )

        // The button is disabled while the draft is blank, and onClick repeats the isNotBlank
        // check before building anything.
        Button(
            onClick = {
                if (newEntryText.isNotBlank()) {
                    val now = Clock.System.now().toEpochMilliseconds()
                    // The entry gets a random UUID string as its id and trimmed content. Because
                    // createdAt equals updatedAt, its card shows no Edited line.
                    val newEntry = JournalEntry(
                        id = Uuid.random().toString(),
                        content = newEntryText.trim(),
                        createdAt = now,
                        updatedAt = now
                    )
                    // The entry is appended to the end of the stored list; the on-screen order
                    // comes from the sort below. The journal's updatedAt shares the same now.
                    meta = meta.copy(
                        entries = meta.entries + newEntry,
                        updatedAt = now
                    )
                    // The draft is cleared only after a successful add.
                    newEntryText = ""
                }
            },
            modifier = Modifier.align(Alignment.End),
            enabled = newEntryText.isNotBlank()
        ) {
            Text("Add Entry")
        }

        HorizontalDivider()

        // Entries section
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Journal Entries (${meta.entries.size})", style = MaterialTheme.typography.titleMedium)
        }

        // Display entries (newest first)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM)
        ) {
            // The sort is for display only: newest createdAt first, while the stored order in meta
            // is unchanged. Save and delete both match entries by id, so the sort does not affect
            // which entry they change. sortedByDescending is stable, so equal timestamps keep
            // their stored order.
            meta.entries.sortedByDescending { it.createdAt }.forEach { entry ->
                val isEditing = editingEntryId == entry.id

                // Only the entry under edit receives the draft text; the others get their own
                // content. Starting an edit on another entry overwrites both the id and the draft,
                // abandoning the previous draft. Delete filters out the id immediately and
                // restamps the journal's updatedAt.
                JournalEntryCard(
                    entry = entry,
                    isEditing = isEditing,
                    editingText = if (isEditing) editingEntryText else entry.content,
                    onEditingTextChange = { editingEntryText = it },
                    onStartEdit = {
                        editingEntryId = entry.id
                        editingEntryText = entry.content
                    },
                    onSaveEdit = {
                        val updatedEntries = meta.entries.map {
                            // The entry with the matching id gets the trimmed draft and a new
                            // updatedAt, which makes its card show the Edited line afterwards.
                            if (it.id == entry.id) {
                                it.copy(
                                    content = editingEntryText.trim(),
                                    updatedAt = Clock.System.now().toEpochMilliseconds()
                                )
                            } else {
                                // Every other entry is kept as the same object.
                                it
                            }
                        }
                        meta = meta.copy(
                            entries = updatedEntries,
                            updatedAt = Clock.System.now().toEpochMilliseconds()
                        )
                        editingEntryId = null
                    },
                    onCancelEdit = {
                        editingEntryId = null
                    },
                    onDelete = {
                        meta = meta.copy(
                            entries = meta.entries.filter { it.id != entry.id },
                            updatedAt = Clock.System.now().toEpochMilliseconds()
                        )
                    }
                )
            }
        }

        // The placeholder card appears only when there are no entries, in which case the column
        // above is empty.
        if (meta.entries.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(CommonLayout.PADDING_MEDIUM),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
                ) {
                    Text(
                        text = "No entries yet",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

@Composable
private fun JournalEntryCard(
    entry: JournalEntry,
    isEditing: Boolean,
    editingText: String,
    onEditingTextChange: (String) -> Unit,
    onStartEdit: () -> Unit,
    onSaveEdit: () -> Unit,
    onCancelEdit: () -> Unit,
    onDelete: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        // In edit mode the whole card becomes a text field with Cancel and Save; the date, icons
        // and photos are hidden until the edit ends.
        if (isEditing) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonLayout.PADDING_MEDIUM),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                // The field shows the parent's draft and reports changes upward through
                // onEditingTextChange; it holds no text state of its own.
                OutlinedTextField(
                    value = editingText,
                    onValueChange = onEditingTextChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Edit Entry") },
                    minLines = 3
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel only clears the editing id; the stale draft is overwritten the next
                    // time an edit starts.
                    TextButton(onClick = onCancelEdit) {
                        Text("Cancel")
                    }
                    Button(onClick = onSaveEdit) {
                        Text("Save")
                    }
                }
            }
        } else {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(CommonLayout.PADDING_MEDIUM),
                verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Shows the entry's creation time in UTC as year-month-day hour:minute.
                    Text(
                        text = formatDateTime(entry.createdAt),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Row(
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both callbacks are supplied by the parent: edit copies the content into
                        // the draft, and delete removes the entry by id.
                        IconButton(onClick = onStartEdit) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit")
                        }
                        IconButton(onClick = onDelete) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete")
                        }
                    }
                }

                Text(
                    text = entry.content,
                    style = MaterialTheme.typography.bodyMedium
                )

                // Display photos if any
                if (entry.photoUrls.isNotEmpty()) {
                    // The grid is emitted only when the entry has at least one photo URL.
                    PhotoGrid(photoUrls = entry.photoUrls)
                }

                // The Edited line appears only when updatedAt is later than createdAt; a new entry
                // has equal values and shows none.
                if (entry.updatedAt > entry.createdAt) {
                    Text(
                        text = "Edited ${formatDateTime(entry.updatedAt)}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }
}

@Composable
private fun PhotoGrid(photoUrls: List<String>) {
    // Display photos in a 2-column grid
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL)
    ) {
        // chunked(2) splits the URLs into rows of two; for example, [a, b, c] becomes [a, b] and
        // [c].
        photoUrls.chunked(2).forEach { rowPhotos ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL),
                verticalAlignment = Alignment.Top
            ) {
                // Each image takes weight 1 with a 1:1 aspect ratio, so the two cells in a row are
                // equal squares and the image is cropped to fill them.
                rowPhotos.forEach { photoUrl ->
                    AsyncImage(
                        model = ImageRequest.Builder(
                            LocalPlatformContext.current
                        )
                            .data(photoUrl)
                            .build(),
                        contentDescription = "Journal photo",
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(CommonLayout.CORNER_RADIUS_SMALL)),
                        contentScale = ContentScale.Crop
                    )
                }

                // Fill remaining space if row is not full
                if (rowPhotos.size == 1) {
                    // A lone photo in the last row is paired with an equal-weight spacer, which
                    // keeps it at half width, the same size as photos in full rows.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Seconds are dropped. Month, day, hour and minute are padded to two digits (March becomes "03");
 * the year is not padded.
 */
private fun formatDateTime(epochMillis: Long): String {
    val dt = epochMillisToComponents(epochMillis)
    return "${dt.year}-${dt.month.toString().padStart(2, '0')}-${dt.day.toString().padStart(2, '0')} ${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}"
}

// Converts epoch milliseconds to UTC calendar fields without external libraries
private fun epochMillisToComponents(epochMillis: Long): DateTimeComponents {
    // Integer division splits the value into whole days and seconds within the day. For example,
    // 86_400_000 ms gives 86400 s, which is 1 day with 0 seconds left, so the result is 1970-01-02
    // 00:00.
    val totalSeconds = epochMillis / 1000
    val secondsInDay = 86400L
    var daysSinceEpoch = totalSeconds / secondsInDay
    val remainingSeconds = totalSeconds % secondsInDay
    val hour = (remainingSeconds / 3600).toInt()
    val minute = (remainingSeconds % 3600 / 60).toInt()
    val second = (remainingSeconds % 60).toInt()

    var year = 1970
    while (true) {
        // Walks forward from 1970, subtracting 365 or 366 days per year until the remaining days
        // fit inside the current year. Day 365 exceeds 1970's 365-day range, so the result is 1971
        // with 0 days left, which is January 1.
        val daysInYear = if (isLeapYear(year)) 366 else 365
        if (daysSinceEpoch < daysInYear) {
            break
        }
        daysSinceEpoch -= daysInYear
        year++
    }

    // The month table is chosen by the leap status of the year the loop above stopped at, so
    // February has 29 days only in leap years.
    val daysInMonths = if (isLeapYear(year)) {
        intArrayOf(31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    } else {
        intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
    }

    // The loop always breaks before running out, because the remaining days are less than the
    // year's length, which equals the sum of the table.
    var month = 1
    // Month lengths are subtracted until the remainder fits. With 59 days left in a common year:
    // 59−31=28, which is not less than 28, so 28−28=0 and the result is March with day index 0. In
    // a leap year, 28 is less than 29, so the result is February with day index 28.
    for (i in 0 until 12) {
        if (daysSinceEpoch < daysInMonths[i]) {
            month = i + 1
            break
        }
        daysSinceEpoch -= daysInMonths[i]
    }
    // The remainder is a zero-based day index, so adding one gives the day of the month: index 0
    // is the 1st.
    val day = daysSinceEpoch.toInt() + 1

    return DateTimeComponents(year, month, day, hour, minute, second)
}

private fun isLeapYear(year: Int): Boolean {
    // && binds tighter than ||, so this is the Gregorian rule: divisible by 4 and not by 100, or
    // divisible by 400. For example, 2000 is a leap year and 1900 is not.
    return year % 4 == 0 && year % 100 != 0 || year % 400 == 0
}
