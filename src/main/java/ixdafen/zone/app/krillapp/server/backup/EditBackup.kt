/*
 * Shows an editor for a backup node's settings, lists the host's backup archives with delete and
 * restore actions, and keeps the node manager in step with every settings change. All edits go
 * through one remembered `meta` state, and a keyed effect copies each new value into the node's
 * current state. Archives load once over `NodeHttp` from the host node. The list then drives both
 * the card list and the restore dropdown. Deletes need a second confirming tap, and restores go
 * through a confirmation dialog, with the outcome shown as text under the restore button.
 */
package ixdafen.zone.app.krillapp.server.backup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

import co.touchlab.kermit.Logger

import ixdafen.zone.app.CommonLayout
import ixdafen.zone.shared.krillapp.server.backup.BackupMetaData
import ixdafen.zone.shared.node.Node
import ixdafen.zone.shared.node.NodeHttp
import ixdafen.zone.shared.node.manager.ClientNodeManager

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

private val logger = Logger.withTag("EditBackup")

@Composable
fun EditBackup(node: Node) {
    val nodeManager: ClientNodeManager = koinInject()
    val nodeHttp: NodeHttp = koinInject()
    // Nodes whose meta is not `BackupMetaData` render nothing, since the function returns before
    // any UI is emitted.
    val data = node.meta as? BackupMetaData ?: return
    // The state is seeded once from `data` because `remember` has no key, so a different
    // `node.meta` later at the same call site is not picked up here.
    val meta = remember { mutableStateOf(data) }

    // Push every edit of the metadata back to the node while it is still known.
    LaunchedEffect(meta.value) {
        if (nodeManager.nodeAvailable(node.id)) {
            // The node's current state is read fresh and only `meta` is replaced, so other fields
            // keep their latest values rather than those of the `node` parameter.
            nodeManager.edited(nodeManager.readNodeState(node.id).value.copy(meta = meta.value))
        }
    }

    // Each archive is a loosely typed map read by the keys "filename", "hostname" and "sizeBytes";
    // an empty list doubles as "nothing loaded yet".
    val archives = remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }
    val archivesLoading = remember { mutableStateOf(true) }
    val archivesError = remember { mutableStateOf<String?>(null) }
    // Holding a single filename means at most one card shows the DENY/CONFIRM pair at a time.
    val pendingDeleteFilename = remember { mutableStateOf<String?>(null) }
    val selectedRestoreFile = remember { mutableStateOf<String?>(null) }
    val showRestoreDialog = remember { mutableStateOf(false) }
    val restoreResult = remember { mutableStateOf<String?>(null) }

    // The host's state is collected so coroutines below read `host.value` when they run, not when
    // this line ran.
    val host = nodeManager.readNodeState(node.host).collectAsState()
    val scope = rememberCoroutineScope()

    // Runs once per entry into composition; the list is not reloaded if the host changes.
    LaunchedEffect(Unit) {
        try {
            archives.value = nodeHttp.getBackupList(host.value)
        } catch (e: Exception) {
            logger.e(e) { "Failed to load backup list" }
            archivesError.value = e.message
        }
        // Placed after the try/catch so the spinner stops on both success and failure.
        archivesLoading.value = false
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_MEDIUM),
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(value = meta.value.name, onValueChange = { meta.value = meta.value.copy(name = it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Name") }, placeholder = { Text("Backup name") })
        OutlinedTextField(value = meta.value.backupPath, onValueChange = { meta.value = meta.value.copy(backupPath = it) }, modifier = Modifier.fillMaxWidth(), label = { Text("Backup Path") }, placeholder = { Text("Backup directory") })
        // Zero or negative days show as an empty field, and text that is not an integer is stored
        // as 0. For example, typing "abc" stores 0 and clears the field, while "-3" is stored as
        // -3 but also displays empty.
        OutlinedTextField(value = if (meta.value.maxAgeDays > 0) meta.value.maxAgeDays.toString() else "", onValueChange = { meta.value = meta.value.copy(maxAgeDays = it.toIntOrNull() ?: 0) }, modifier = Modifier.fillMaxWidth(), label = { Text("Max Age (days)") }, placeholder = { Text("Days") })

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Include Snapshot Data", style = MaterialTheme.typography.bodyLarge)
            Switch(checked = meta.value.includeSnapshotData, onCheckedChange = { meta.value = meta.value.copy(includeSnapshotData = it) })
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Include Project Data", style = MaterialTheme.typography.bodyLarge)
            Switch(checked = meta.value.includeProjectData, onCheckedChange = { meta.value = meta.value.copy(includeProjectData = it) })
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("Include Camera Thumbnails", style = MaterialTheme.typography.bodyLarge)
            Switch(checked = meta.value.includeCameraThumbnails, onCheckedChange = { meta.value = meta.value.copy(includeCameraThumbnails = it) })
        }

        HorizontalDivider()

        Text("Existing Archives", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        // Loading is checked before the error and empty cases, so a failed load shows the error
        // text, not "No backup archives found".
        if (archivesLoading.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else if (archivesError.value != null) {
            Text("Failed to load archives: ${archivesError.value}", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        } else if (archives.value.isEmpty()) {
            Text("No backup archives found", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            for (archive in archives.value) {
                // An entry without a filename is skipped entirely, since it could be neither
                // deleted nor restored by name.
                val filename = archive["filename"]?.toString() ?: continue
                val hostname = archive["hostname"]?.toString() ?: ""
                // A missing or non-numeric size falls back to 0, which shows as "0.0 MB".
                val sizeBytes = (archive["sizeBytes"] as? Number)?.toLong() ?: 0L
                val sizeMbVal = sizeBytes / (1024.0 * 1024.0)
                // Truncates to one decimal rather than rounding. For example, 5,500,000 bytes is
                // about 5.245 MB, times 10 is 52.45, truncated to 52, shown as "5.2 MB".
                val sizeMb = "${(sizeMbVal * 10).toLong() / 10.0} MB"
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(CommonLayout.CORNER_RADIUS_MEDIUM)) {
                    Row(modifier = Modifier.fillMaxWidth().padding(CommonLayout.PADDING_SMALL), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(filename, style = MaterialTheme.typography.bodyMedium)
                            Text("$hostname - $sizeMb", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        }
                        // Deleting takes two taps: DELETE marks this file as pending, and CONFIRM
                        // or DENY clears the mark.
                        if (pendingDeleteFilename.value == filename) {
                            Row(horizontalArrangement = Arrangement.spacedBy(CommonLayout.SPACING_SMALL), verticalAlignment = Alignment.Top) {
                                TextButton(onClick = { pendingDeleteFilename.value = null }) { Text("DENY", fontSize = 12.sp) }
                                Button(onClick = {
                                    val fileToDelete = filename
                                    pendingDeleteFilename.value = null
                                    scope.launch {
                                        try {
                                            nodeHttp.deleteBackup(host.value, fileToDelete)
                                            // The entry is dropped locally only after the server
                                            // call returns. Every entry with that filename is
                                            // removed, and on failure the list is left as it was,
                                            // with the error only logged.
                                            archives.value = archives.value.filter { it["filename"]?.toString() != fileToDelete }
                                        } catch (e: Exception) {
                                            logger.e(e) { "Failed to delete backup" }
                                        }
                                    }
                                }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("CONFIRM", fontSize = 12.sp, color = MaterialTheme.colorScheme.onError) }
                            }
                        } else {
                            TextButton(onClick = { pendingDeleteFilename.value = filename }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)) { Text("DELETE", fontSize = 12.sp) }
                        }
                    }
                }
            }
        }

        HorizontalDivider()

        Text("Restore", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleSmall)
        // This also hides the restore controls while loading or after a load error, since the list
        // is still empty in those cases.
        if (archives.value.isEmpty()) {
            Text("No archives available for restore", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else {
            // Remembered inside this branch, so the open or closed state resets whenever the list
            // becomes empty and the branch leaves composition.
            val restoreExpanded = remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(expanded = restoreExpanded.value, onExpandedChange = { restoreExpanded.value = it }) {
                // The field is read-only and only reflects the dropdown choice, showing the
                // placeholder text until a file is picked.
                OutlinedTextField(value = selectedRestoreFile.value ?: "Select archive...", onValueChange = {}, modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(), readOnly = true, label = { Text("Archive") }, trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = restoreExpanded.value) })
                ExposedDropdownMenu(expanded = restoreExpanded.value, onDismissRequest = { restoreExpanded.value = false }) {
                    for (archive in archives.value) {
                        val filename = archive["filename"]?.toString() ?: continue
                        DropdownMenuItem(text = { Text(filename) }, onClick = { selectedRestoreFile.value = filename; restoreExpanded.value = false })
                    }
                }
            }
            // Tapping the button only opens the confirmation dialog; nothing is sent until the
            // dialog's own button is pressed.
            Button(onClick = { showRestoreDialog.value = true }, modifier = Modifier.fillMaxWidth(), enabled = selectedRestoreFile.value != null, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text("RESTORE") }
            // Holds the last restore outcome, whether the hub's answer or the failure message set
            // below.
            restoreResult.value?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
    }

    // The dialog sits outside the Column and needs both the flag and a selection, so clearing the
    // selection also hides it.
    if (showRestoreDialog.value && selectedRestoreFile.value != null) {
        AlertDialog(onDismissRequest = { showRestoreDialog.value = false }, confirmButton = {
            Button(onClick = {
                showRestoreDialog.value = false
                val fileToRestore = selectedRestoreFile.value ?: return@Button
                scope.launch {
                    try {
                        // Shows the hub's answer, or "Restore failed" when there is none.
                        restoreBackup(nodeHttp, host, fileToRestore, restoreResult)
                    } catch (e: Exception) {
                        // Any exception from the restore call becomes visible text under the
                        // button rather than only a log entry.
                        restoreResult.value = "Restore failed: ${e.message}"
                    }
                }
            }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) { Text(" RESTORE ") }
        }, dismissButton = {
            TextButton(onClick = { showRestoreDialog.value = false }) { Text(" CANCEL ") }
        }, title = { Text("Confirm Restore") }, text = { Text("This will restore from '${selectedRestoreFile.value}'. The server may need to reboot. Are you sure?") })
    }
}
