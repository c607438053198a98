# World.loreBank: frames 0-4 = hidden items of actions 20-24
f 20 2 2
f 21 2 2
f 22 2 2
f 23 2 2
f 24 2 2
